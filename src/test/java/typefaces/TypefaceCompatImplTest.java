/*
 * Exercises two typeface compat implementations on real font files. The base implementation scores
 * each entry of a family against the requested style and loads the closest one. The API 29
 * implementation builds one platform family and lets it match the style. Every family or info list
 * has a sans entry first and a mono entry second, with varied weights and italics. Whether the
 * result measures monospaced therefore shows which entry won. The tests also cover empty inputs,
 * the family cache, temp-file cleanup, and the calls the API 29 implementation rejects.
 */
package typefaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import fonts.TypefaceCompatApi29Impl;
import fonts.TypefaceCompatBaseImpl;
import zaldezo.makeup.plus.photoeditor.youface.R;

/**
 * On real font data: the app's DejaVu Sans (assets/fonts/paprika.TTF) and the machine's DejaVu
 * Sans Mono, told apart by whether "iiii" is as wide as "WWWW". Fonts as resources come from a
 * small resource package (res/raw/sans.ttf, mono.ttf) that aapt, as in the build, makes here, so
 * the app itself gets no font resource. (The package is "typefaces": a test folder named fonts/
 * would hide the fonts of Robolectric's native runtime.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypefaceCompatImplTest {
    /**
     * fontRes reads the package built in setup, not the app's resources; sansId and monoId are
     * looked up in it by name.
     */
    private Context context;
    private File sans, mono;
    private Resources fontRes;
    private int sansId, monoId;

    @Before
    public void fonts() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A fresh temporary directory for each test, so res/raw never holds files from an earlier
        // run.
        File dir = Files.createTempDirectory("fontres").toFile();
        new File(dir, "res/raw").mkdirs();
        sans = new File(dir, "res/raw/sans.ttf");
        mono = new File(dir, "res/raw/mono.ttf");
        try (InputStream in = context.getAssets().open("fonts/paprika.TTF")) {
            Files.copy(in, sans.toPath());
        }
        // This absolute path must exist on the machine running the tests, or setup fails here.
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf"), mono.toPath());
        Files.write(new File(dir, "AndroidManifest.xml").toPath(), "<manifest package=\"fonts.res\"/>".getBytes());
        // aapt must be on the PATH and runs inside dir, so the relative manifest, res and output
        // paths resolve there. Its output goes to the test console, and a non-zero exit fails
        // setup on the next line.
        Process aapt = new ProcessBuilder("aapt", "package", "-M", "AndroidManifest.xml", "-S", "res",
                "-F", "fonts.apk").directory(dir).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        // An AssetManager over only the new package, wrapped in Resources with the app's display
        // metrics and configuration, so the raw ids resolve in fonts.res.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(new File(dir, "fonts.apk").getPath());
        Resources app = context.getResources();
        fontRes = new Resources(assets, app.getDisplayMetrics(), app.getConfiguration());
        // getIdentifier returns 0 for a missing name, which would surface later as a failed font
        // load rather than here.
        sansId = fontRes.getIdentifier("sans", "raw", "fonts.res");
        monoId = fontRes.getIdentifier("mono", "raw", "fonts.res");
    }

    /**
     * A monospaced font gives every glyph the same advance, so four i's match four W's; in the
     * proportional sans the i's are narrower.
     */
    private static boolean isMono(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        return paint.measureText("iiii") == paint.measureText("WWWW");
    }

    /**
     * Fixed order, sans then mono, so a tie in score picks sans and any monospaced result means
     * mono scored strictly lower.
     */
    private FontFamilyFilesResourceEntry family(int sansWeight, boolean sansItalic, int monoWeight, boolean monoItalic) {
        return new FontFamilyFilesResourceEntry(new FontFileResourceEntry[] {
                new FontFileResourceEntry("sans.ttf", sansWeight, sansItalic, null, 0, sansId),
                new FontFileResourceEntry("mono.ttf", monoWeight, monoItalic, null, 0, monoId)});
    }

    /**
     * Provider-style infos pointing at the same two files by file URI, with font index 0 and
     * result code 0.
     */
    private FontInfo[] infos(int sansWeight, boolean sansItalic, int monoWeight, boolean monoItalic) {
        return new FontInfo[] {new FontInfo(Uri.fromFile(sans), 0, sansWeight, sansItalic, 0),
                new FontInfo(Uri.fromFile(mono), 0, monoWeight, monoItalic, 0)};
    }

    @Test
    public void baseCreateFromFamilyLoadsTheClosestEntryAndCachesItsFamily() {
        TypefaceCompatBaseImpl impl = new TypefaceCompatBaseImpl();
        // Bold: weight 701 is 1 away, doubled 2; weight 700 italic only mismatches slant, 1.
        FontFamilyFilesResourceEntry family = family(701, false, 700, true);
        // BOLD asks for weight 700 upright, so mono's score of 1 beats sans's 2 and the result
        // must measure monospaced.
        Typeface bold = impl.createFromFamily(context, family, fontRes, Typeface.BOLD);
        assertTrue(isMono(bold));
        // A non-zero native handle shows the returned typeface has a native font behind it.
        assertNotEquals(0, TypefaceCompatBaseImpl.getNativeInstance(bold));
        // The family entry is remembered against the typeface it produced, while a typeface this
        // instance never made has none.
        assertSame(family, impl.getFamilyEntry(bold));
        assertNull(impl.getFamilyEntry(Typeface.DEFAULT));
        // Equal scores: the first entry.
        assertTrue(!isMono(impl.createFromFamily(context, family(400, false, 400, false), fontRes, Typeface.NORMAL)));
        // An empty family gives null rather than throwing.
        assertNull(impl.createFromFamily(context, new FontFamilyFilesResourceEntry(new FontFileResourceEntry[0]),
                fontRes, Typeface.NORMAL));
    }

    @Test
    public void baseFindBestFontInfoScoresAsCreateFromFamily() {
        TypefaceCompatBaseImpl impl = new TypefaceCompatBaseImpl();
        // NORMAL wants 400 upright: sans is 1 weight unit off, doubled to 2, and mono only
        // mismatches slant, 1, so mono wins.
        FontInfo[] fonts = infos(401, false, 400, true);
        assertSame(fonts[1], impl.findBestFontInfo(fonts, Typeface.NORMAL));
        // BOLD_ITALIC wants 700 italic: sans mismatches slant for 1 and mono scores 0.
        fonts = infos(700, false, 700, true);
        assertSame(fonts[1], impl.findBestFontInfo(fonts, Typeface.BOLD_ITALIC));
        // Both score 0 for BOLD, so the first entry is kept.
        fonts = infos(700, false, 700, false);
        assertSame(fonts[0], impl.findBestFontInfo(fonts, Typeface.BOLD));
        assertNull(impl.findBestFontInfo(new FontInfo[0], Typeface.BOLD));
    }

    @Test
    public void baseLoadsProviderFontsStreamsAndResourcesThroughADeletedTempFile() throws Exception {
        TypefaceCompatBaseImpl impl = new TypefaceCompatBaseImpl();
        // BOLD picks the 700-weight mono entry, loaded from its file URI with a null cancellation
        // signal.
        assertTrue(isMono(impl.createFromFontInfo(context, null, infos(400, false, 700, false), Typeface.BOLD)));
        assertNull(impl.createFromFontInfo(context, null, new FontInfo[0], Typeface.BOLD));
        assertTrue(isMono(impl.createFromInputStream(context, new FileInputStream(mono))));
        assertTrue(isMono(impl.createFromResourcesFamily(context, fontRes, monoId, "mono.ttf", Typeface.NORMAL)));
        // A resource that is no font: copied, and SDK 35 answers its default typeface; the copy
        // is deleted all the same.
        assertSame(Typeface.DEFAULT, impl.createFromResourcesFamily(context, context.getResources(),
                R.raw.shape_predictor_68_face_landmarks, "model", Typeface.NORMAL));
        // An empty cache directory after all these loads shows no temporary copy was left behind.
        assertEquals(0, context.getCacheDir().list().length);
    }

    @Test
    public void api29BuildsOnePlatformFamilyThatMatchesTheStyle() {
        // The same family yields sans for NORMAL (weight 400) and mono for BOLD (weight 700), so
        // platform matching reads each entry's weight.
        TypefaceCompatApi29Impl impl = new TypefaceCompatApi29Impl();
        FontFamilyFilesResourceEntry family = family(400, false, 700, false);
        assertTrue(!isMono(impl.createFromFamily(context, family, fontRes, Typeface.NORMAL)));
        assertTrue(isMono(impl.createFromFamily(context, family, fontRes, Typeface.BOLD)));
        assertNull(impl.createFromFamily(context, new FontFamilyFilesResourceEntry(new FontFileResourceEntry[0]),
                fontRes, Typeface.NORMAL));
        // Font infos go through the same platform matching, with the same outcome per style.
        assertTrue(!isMono(impl.createFromFontInfo(context, null, infos(400, false, 700, false), Typeface.NORMAL)));
        assertTrue(isMono(impl.createFromFontInfo(context, null, infos(400, false, 700, false), Typeface.BOLD)));
        assertTrue(isMono(impl.createFromResourcesFamily(context, fontRes, monoId, "mono.ttf", Typeface.NORMAL)));
    }

    @Test
    public void api29RefusesTheTempFileCalls() throws Exception {
        // Each call must throw a RuntimeException. The AssertionError is an Error, so the catch
        // cannot swallow it and the test fails if either call returns.
        TypefaceCompatApi29Impl impl = new TypefaceCompatApi29Impl();
        try {
            impl.findBestFontInfo(infos(400, false, 700, false), Typeface.NORMAL);
            throw new AssertionError("findBestFontInfo returned");
        } catch (RuntimeException expected) {
        }
        try {
            impl.createFromInputStream(context, new FileInputStream(mono));
            throw new AssertionError("createFromInputStream returned");
        } catch (RuntimeException expected) {
        }
    }
}
