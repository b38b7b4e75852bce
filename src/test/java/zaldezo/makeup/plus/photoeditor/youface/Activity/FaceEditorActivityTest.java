/*
 * Tests FaceEditorActivity from loading a photo through face detection, effects, tabs, saving,
 * child results and back. open starts the editor and idles the main looper until the detection
 * dialog closes. After that the static imagePath, faceRect, faceBounds and faceLandmarks are
 * filled and later steps can read them. Effect taps are checked by comparing colour matrices, with
 * AdLoader's test fill deciding whether an ad is ready. Child screens are answered through the
 * shadow's receiveResult, with the result code equal to the request code.
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ads.AdLoader;
import app.blush.FaceLandmark;
import app.blush.PathConfig;
import common.AdBannerHelper;
import zaldezo.makeup.plus.photoeditor.youface.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceEditorActivityTest.PlatformMediaBitmap.class)
public class FaceEditorActivityTest {
    private static final int SKIN = Color.rgb(224, 172, 138);

    /** Robolectric's shadow answers getBitmap with a blank bitmap; this empty one lets the platform's run. */
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformMediaBitmap {
    }

    @After
    public void noAds() {
        // Resets the static test fill and the shared ad, so one test's ad state does not reach the
        // next.
        AdLoader.setTestFill(false);
        SplashScreen.sharedInterstitialAd = null;
    }

    private static String png(Bitmap bitmap, String name) throws Exception {
        // Files go to Robolectric's external storage directory, where the editor reads them.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps drawn colours exact.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** A 400x500 photo, with a skin-toned face 200x280 at (100, 100) when face is true. */
    private static String photo(boolean face) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 90, 160));
        if (face) {
            Paint paint = new Paint();
            paint.setColor(SKIN);
            canvas.drawOval(100, 100, 300, 380, paint);
        }
        // Separate names stop a face and a no-face photo in the same test from overwriting each
        // other.
        return png(bitmap, face ? "face.png" : "none.png");
    }

    /** Opens the editor and waits for FaceDetectTask to run on its thread and dismiss its dialog. */
    private static FaceEditorActivity open(String path) throws Exception {
        FaceEditorActivity editor = Robolectric.buildActivity(FaceEditorActivity.class,
                new Intent().putExtra("imagePath", path)).setup().get();
        // The latest dialog is the one shown during setup; the loop idles up to 400 times, 10 ms
        // apart.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 400 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if detection has not closed the dialog within about 4 s.
        assertFalse(dialog.isShowing());
        return editor;
    }

    private static float[] matrixOf(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) view.getColorFilter()).getColorMatrix(matrix);
        return matrix.getArray();
    }

    @Test
    public void loadsThePhotoAndFindsTheFaceOrNone() throws Exception {
        FaceEditorActivity editor = open(photo(true));
        // Scaled to the 320 px display: 256x320, so the face box is 0.64 of the drawn one.
        assertEquals(256, editor.currentBitmap.getWidth());
        assertSame(editor.currentBitmap, ((BitmapDrawable) editor.editorImageView.getDrawable()).getBitmap());
        assertEquals(PathConfig.tempDirPath + "temp.png", FaceEditorActivity.imagePath);
        // Pixel (128, 160) is the centre of the 256 x 320 copy and lies inside the face.
        assertEquals(SKIN, BitmapFactory.decodeFile(FaceEditorActivity.imagePath).getPixel(128, 160));

        Rect box = FaceEditorActivity.faceRect;
        // Scaling by 0.64 maps the drawn oval 100..300 x 100..380 to 64..192 x 64..243.2, checked
        // within 1 px.
        assertTrue(box.toString(), Math.abs(box.left - 64) <= 1 && Math.abs(box.top - 64) <= 1
                && Math.abs(box.right - 192) <= 1 && Math.abs(box.bottom - 243) <= 1);
        // faceBounds holds the same rectangle in left, top, right, bottom order.
        assertArrayEquals(new int[]{box.left, box.top, box.right, box.bottom}, FaceEditorActivity.faceBounds);
        assertEquals(68, FaceEditorActivity.faceLandmarks.size());
        for (int i = 0; i < 68; i++) {
            FaceLandmark landmark = FaceEditorActivity.faceLandmarks.get(i);
            // Every landmark's index matches its position in the list, and its point lies inside
            // the box.
            assertEquals(i, landmark.index);
            assertTrue(landmark.point.x >= box.left && landmark.point.x <= box.right
                    && landmark.point.y >= box.top && landmark.point.y <= box.bottom);
        }

        // A second open with no face must leave the list empty, so the list is reset rather than
        // added to.
        open(photo(false));
        assertTrue(FaceEditorActivity.faceLandmarks.isEmpty());
    }

    @Test
    public void anUndecodableFileIsReportedAndCloses() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a picture".getBytes());
        }
        FaceEditorActivity editor = Robolectric.buildActivity(FaceEditorActivity.class,
                new Intent().putExtra("imagePath", file.getPath())).setup().get();
        // The exact toast text, then the editor closes.
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void effectThumbnailsApplyTheirOwnEffectAndAskForAnAdEveryFourthTap() throws Exception {
        FaceEditorActivity editor = open(photo(true));
        editor.layoutEffect.performClick();
        assertEquals(View.VISIBLE, editor.effectsScrollView.getVisibility());
        // The sixteen thumbnails under test.
        int[] ids = {R.id.ef1, R.id.ef2, R.id.ef4, R.id.ef5, R.id.ef6, R.id.ef7, R.id.ef9, R.id.ef14, R.id.ef15,
                R.id.ef16, R.id.ef17, R.id.ef18, R.id.ef19, R.id.ef20, R.id.ef21, R.id.ef22};
        AdLoader requested = null;
        Set<String> distinct = new HashSet<>();
        for (int i = 0; i < ids.length; i++) {
            ImageView thumb = editor.findViewById(ids[i]);
            // add returns false for a matrix already seen, so every thumbnail must have its own
            // filter.
            assertTrue(distinct.add(Arrays.toString(matrixOf(thumb))));
            thumb.performClick();
            // Delta 0: the editor's filter must equal the thumbnail's exactly.
            assertArrayEquals(matrixOf(thumb), matrixOf(editor.editorImageView), 0);
            // No ad is ready (the stand-in never fills): taps 0, 4, 8, 12 request a new one.
            if (i % 4 == 0) {
                // A different object means a new ad was requested and stored; at i = 0 this also
                // proves it is no longer null.
                assertNotSame(requested, SplashScreen.sharedInterstitialAd);
            } else {
                assertSame(requested, SplashScreen.sharedInterstitialAd);
            }
            requested = SplashScreen.sharedInterstitialAd;
        }
        editor.effectOriginalView.performClick();
        // After choosing the original, the filter is the identity matrix.
        assertArrayEquals(new ColorMatrix().getArray(), matrixOf(editor.editorImageView), 0);
        editor.layoutEffect.performClick();
        // A second tap on the effect tab hides the thumbnails again.
        assertEquals(View.GONE, editor.effectsScrollView.getVisibility());
    }

    @Test
    public void withAReadyAdTheFourthTapAppliesWhenTheAdCloses() throws Exception {
        // Turned on before the editor opens, so the ads it requests can load.
        AdLoader.setTestFill(true);
        FaceEditorActivity editor = open(photo(true));
        editor.layoutEffect.performClick();
        // Four taps on effect1 bring the count to where the next tap is index 4, one that checks
        // the ad, as in the previous test.
        for (int i = 0; i < 4; i++) {
            editor.effect1View.performClick();
        }
        // Advances the clock by the ad's load time so the requested ad finishes loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdLoader.LOAD_MILLIS));
        AdLoader ad = SplashScreen.sharedInterstitialAd;
        assertTrue(ad.isLoaded());
        editor.effect6View.performClick();
        // Tapping with a loaded ad shows it, and it is no longer loaded.
        assertFalse(ad.isLoaded());
        assertArrayEquals(matrixOf(editor.effect6View), matrixOf(editor.editorImageView), 0);
        // The effect comes from the ad's close callback, not from its opening.
        editor.editorImageView.clearColorFilter();
        ad.listener.onAdOpened();
        assertNull(editor.editorImageView.getColorFilter());
        ad.listener.onAdClosed();
        assertArrayEquals(matrixOf(editor.effect6View), matrixOf(editor.editorImageView), 0);
    }

    @Test
    public void eachTabHighlightsItselfAndOpensItsScreen() throws Exception {
        FaceEditorActivity editor = open(photo(true));
        // Each row: tab, label, icon, expected screen, request code and isBlushChecked extra (null
        // where none is sent).
        Object[][] tabs = {
                {editor.layoutLips, editor.lipsText, editor.lipsIcon, LipActivity.class, 200, FaceEditorActivity.MakeupType.LIPCOLOR},
                {editor.layoutEyes, editor.eyesText, editor.eyesIcon, EyeActivity.class, 100, null},
                {editor.layoutBlush, editor.blushText, editor.blushIcon, LipActivity.class, 200, FaceEditorActivity.MakeupType.BLUSH},
                {editor.layoutWhitten, editor.whittenText, editor.whittenIcon, WhittenFaceActivity.class, 500, null},
                {editor.layoutBlur, editor.blurText, editor.blurIcon, FaceBlurActivity.class, 400, null},
                {editor.layoutFoundation, editor.foundationText, editor.foundationIcon, LipActivity.class, 200, FaceEditorActivity.MakeupType.FOUNDATION}};
        for (Object[] tab : tabs) {
            ((View) tab[0]).performClick();
            for (Object[] other : tabs) {
                // Only the tab just clicked shows the active colour; all others are inactive.
                int color = other == tab ? editor.colorActive : editor.colorInactive;
                assertEquals(color, ((TextView) other[1]).getCurrentTextColor());
                // PorterDuffColorFilter equality compares colour and mode.
                assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), ((ImageView) other[2]).getColorFilter());
            }
            IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(((Class<?>) tab[3]).getName(), started.intent.getComponent().getClassName());
            assertEquals(tab[4], started.requestCode);
            assertEquals(FaceEditorActivity.imagePath, started.intent.getStringExtra("imagePath"));
            // getSerializableExtra gives null for the screens that get no isBlushChecked extra.
            assertEquals(tab[5], started.intent.getSerializableExtra("isBlushChecked"));
        }
    }

    @Test
    public void doneSavesTheFrameWithItsEffectAndOpensShare() throws Exception {
        FaceEditorActivity editor = open(photo(true));
        editor.layoutEffect.performClick();
        editor.effect6View.performClick();
        // Runs posted work so the filter and layout are in place before saving.
        shadowOf(Looper.getMainLooper()).idle();
        editor.doneButton.performClick();

        File saved = new File(AdBannerHelper.imagePath);
        // The picture goes into a folder with this exact name under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Beauty Camera - Sweet Camera & You Face Selfie"),
                saved.getParentFile());
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The picture is the photo as shown, with no bands: the image view's size, the wall in its corners.
        assertEquals(editor.editorImageView.getWidth(), jpeg.getWidth());
        assertEquals(editor.editorImageView.getHeight(), jpeg.getHeight());
        for (int corner : new int[]{jpeg.getPixel(0, 0), jpeg.getPixel(jpeg.getWidth() - 1, jpeg.getHeight() - 1)}) {
            // Inverted background: 255 - 40 = 215 red and 255 - 160 = 95 blue; tolerance 4 allows
            // for JPEG.
            assertEquals(255 - 40, Color.red(corner), 4);
            assertEquals(255 - 160, Color.blue(corner), 4);
        }
        // The face sits in the middle of the frame; the negative effect is in the saved pixels.
        int middle = jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2);
        // Inverted skin: 255 - 224 = 31 red and 255 - 138 = 117 blue.
        assertEquals(255 - Color.red(SKIN), Color.red(middle), 4);
        assertEquals(255 - Color.blue(SKIN), Color.blue(middle), 4);
        assertEquals(ShareActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChildResultReplacesThePhotoAndACancelKeepsIt() throws Exception {
        FaceEditorActivity editor = open(photo(true));
        // Each row: tab id, request code and the colour of the answer bitmap.
        int[][] answers = {{R.id.layoutEyes, 100, Color.RED}, {R.id.layoutLips, 200, Color.GREEN},
                {R.id.layoutBlur, 400, Color.YELLOW}, {R.id.layoutWhitten, 500, Color.MAGENTA}};
        for (int[] answer : answers) {
            Bitmap result = Bitmap.createBitmap(50, 60, Bitmap.Config.ARGB_8888);
            result.eraseColor(answer[2]);
            // Each answer file is named after its code, so the four do not overwrite each other.
            File file = new File(png(result, answer[1] + ".png"));
            editor.findViewById(answer[0]).performClick();
            shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), answer[1],
                    new Intent().setData(Uri.fromFile(file)));
            // (25, 30) is the centre of the 50 x 60 answer bitmap.
            assertEquals(answer[2], editor.currentBitmap.getPixel(25, 30));
            assertSame(editor.currentBitmap, ((BitmapDrawable) editor.editorImageView.getDrawable()).getBitmap());
            assertEquals(file.getPath(), FaceEditorActivity.imagePath);
        }
        Bitmap shown = editor.currentBitmap;
        editor.layoutEyes.performClick();
        // Result code 0 is RESULT_CANCELED, so the shown bitmap must not change.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), 0, new Intent());
        assertSame(shown, editor.currentBitmap);
    }

    @Test
    public void backClearsTheFaceAndDeletesTheTempFolder() throws Exception {
        FaceEditorActivity editor = open(photo(true));
        // open wrote temp.png into the temp folder, so the delete below has something to remove.
        assertTrue(new File(PathConfig.tempDirPath, "temp.png").exists());
        editor.findViewById(R.id.backLL).performClick();
        assertTrue(FaceEditorActivity.faceLandmarks.isEmpty());
        // The whole temp folder is gone, not only temp.png.
        assertFalse(new File(PathConfig.tempDirPath).exists());
        assertTrue(editor.isFinishing());
    }
}
