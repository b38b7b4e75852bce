/*
 * Tests ShareActivity: it shows the saved picture and its path, sends the picture to three fixed
 * apps or to a chooser through a FileProvider content URI, toasts when an app is absent, and opens
 * Home with or without a shared interstitial ad. The @Before method reproduces what the editor's
 * Done leaves behind: a static savedBitmap and an AdBannerHelper.imagePath pointing to a JPEG of
 * it in a folder under external storage. The @After method turns off ad test fill and clears the
 * shared ad, since both are statics that would outlive the test. Each test opens a fresh screen
 * with open().
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import ads.AdLoader;
import common.AdBannerHelper;
import zaldezo.makeup.plus.photoeditor.youface.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    /**
     * Each row holds an app's package name and the label its toast uses; rows line up with BUTTONS
     * index by index.
     */
    private static final String[][] APPS = {{"com.facebook.katana", "Facebook"}, {"com.whatsapp", "WhatsApp"},
            {"com.instagram.android", "Instagram"}};
    private static final int[] BUTTONS = {R.id.iv_facebook, R.id.iv_whatsapp, R.id.iv_instagram};

    /** Saves a picture as the editor's Done does and opens the share screen. */
    @Before
    public void savedPicture() throws Exception {
        // FileProvider keeps its roots in a static cache; Robolectric gives each test its own storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File folder = new File(Environment.getExternalStorageDirectory(), "Beauty Camera - Sweet Camera & You Face Selfie");
        // The folder is created first, since FileOutputStream does not create missing directories.
        folder.mkdirs();
        // A 40x30 picture of one colour; JPEG is lossy even at quality 100, hence the tolerance of
        // 3 when the sent pixels are checked.
        FaceEditorActivity.savedBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FaceEditorActivity.savedBitmap.eraseColor(Color.rgb(200, 60, 90));
        // imagePath is both the text the screen shows and the file it shares.
        AdBannerHelper.imagePath = new File(folder, "20240101_120000.jpeg").getPath();
        try (FileOutputStream out = new FileOutputStream(AdBannerHelper.imagePath)) {
            FaceEditorActivity.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    @After
    public void noAds() {
        AdLoader.setTestFill(false);
        SplashScreen.sharedInterstitialAd = null;
    }

    private static ShareActivity open() {
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    private static void assertSendsThePicture(ShareActivity share, Intent send) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=zaldezo.makeup.plus.photoeditor.youface"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("zaldezo.makeup.plus.photoeditor.youface.fileprovider", stream.getAuthority());
        try (InputStream in = share.getContentResolver().openInputStream(stream)) {
            // (20, 15) is the middle of the 40x30 picture; a stream that is not an image decodes
            // to null and fails the test here.
            int sent = BitmapFactory.decodeStream(in).getPixel(20, 15);
            assertEquals(200, Color.red(sent), 3);
            assertEquals(90, Color.blue(sent), 3);
        }
    }

    @Test
    public void showsTheSavedPictureAndItsPath() {
        ShareActivity share = open();
        assertEquals(AdBannerHelper.imagePath, ((TextView) share.findViewById(R.id.ic_path)).getText().toString());
        // assertSame requires the very Bitmap object from FaceEditorActivity, not a reload of the
        // file.
        assertSame(FaceEditorActivity.savedBitmap, ((BitmapDrawable) share.finalImageView.getDrawable()).getBitmap());
    }

    @Test
    public void eachAppButtonSendsThePictureToThatApp() throws Exception {
        for (String[] app : APPS) {
            ComponentName receiver = new ComponentName(app[0], app[0] + ".Share");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(receiver);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(receiver, filter);
        }
        // Starting an intent that no installed activity takes throws, as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShareActivity share = open();
        for (int i = 0; i < BUTTONS.length; i++) {
            share.findViewById(BUTTONS[i]).performClick();
            // getNextStartedActivity removes intents in order, so each round sees only the intent
            // of the button just clicked.
            Intent send = shadowOf(share).getNextStartedActivity();
            assertEquals(APPS[i][0], send.getPackage());
            assertSendsThePicture(share, send);
        }
        // A successful send shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anAbsentAppIsNamedInAToast() {
        // With no apps registered and activity checks on, each start must fail inside the click,
        // so nothing is recorded as started and the toast names the app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShareActivity share = open();
        for (int i = 0; i < BUTTONS.length; i++) {
            share.findViewById(BUTTONS[i]).performClick();
            assertNull(shadowOf(share).getNextStartedActivity());
            assertEquals(APPS[i][1] + " doesn't installed", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareMoreOffersAChooser() throws Exception {
        ShareActivity share = open();
        share.findViewById(R.id.iv_Share_More).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The inner SEND intent has no package, so any app may take it.
        assertNull(send.getPackage());
        assertSendsThePicture(share, send);
    }

    @Test
    public void homeOpensAtOnceWithoutAnAdAndAfterAReadyOneCloses() {
        ShareActivity share = open();
        // With no ad, Home starts at once and the screen finishes.
        share.homeLayout.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
        // The new shared ad, which outlives the screen, holds the application, not the screen.
        assertSame(RuntimeEnvironment.getApplication(), SplashScreen.sharedInterstitialAd.context);

        // Test fill makes the load succeed once the main looper has run for LOAD_MILLIS.
        AdLoader.setTestFill(true);
        share = open();
        AdLoader ad = new AdLoader(share);
        SplashScreen.sharedInterstitialAd = ad;
        ad.delegate.loadAd(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdLoader.LOAD_MILLIS));
        share.homeLayout.performClick();
        // After the click the ad is no longer loaded, stays the shared ad with its listener
        // cleared, and Home has been started.
        assertFalse(ad.isLoaded());
        assertSame(ad, SplashScreen.sharedInterstitialAd);
        assertNull(ad.listener);
        assertEquals(HomeActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
    }
}
