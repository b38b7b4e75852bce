/*
 * Tests WhittenFaceActivity, a screen where finger strokes lighten the photo: a stroke raises the
 * pixels under it by 38, Erase restores them, Zoom pans and pinches both views without drawing,
 * and Done returns code 500 with a saved file, waiting for a showing ad to close first. photo()
 * builds the same 240x320 input each time; open() writes it to a temporary file and launches the
 * screen with its path. stroke() maps bitmap coordinates through drawView's image matrix into view
 * coordinates, so a stroke lands on the same bitmap pixels at any zoom. Results are read back with
 * composeImage.
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ads.AdLoader;
import zaldezo.makeup.plus.photoeditor.youface.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class WhittenFaceActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 240x320 photo: thin blue/green stripes (detail that a blur removes) and a face. */
    public static Bitmap photo() {
        // 4 px stripes across the width, and a skin oval spanning x 50 to 190 and y 60 to 260,
        // centred on (120, 160).
        Bitmap b = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        for (int x = 0; x < 240; x += 4) {
            // x / 4 picks the stripe: x = 0 is blue, x = 4 green, x = 8 blue again.
            p.setColor((x / 4) % 2 == 0 ? Color.rgb(40, 90, 160) : Color.rgb(30, 140, 60));
            c.drawRect(x, 0, x + 4, 320, p);
        }
        p.setColor(Color.rgb(224, 172, 138));
        c.drawOval(50, 60, 190, 260, p);
        return b;
    }

    public static <T extends WhittenFaceActivity> T open(Class<T> screen, TemporaryFolder folder) throws Exception {
        // newFile throws if the file already exists, so open can run only once per test.
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("imagePath", file.getPath());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Draining the looper runs work posted during setup before the test touches the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A one-finger drag along bitmap row y, from x0 to x1, sent to the drawing view. */
    public static void stroke(WhittenFaceActivity a, float x0, float x1, float y) {
        float[] pts = {x0, y, x1, y};
        // mapPoints rewrites pts in place from bitmap to view coordinates.
        a.drawView.getImageMatrix().mapPoints(pts);
        long t = SystemClock.uptimeMillis();
        send(a.drawView, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pts[0], pts[1], 0));
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps; at a scale of 1.5, bitmap x 60 to 180 spans 180 view px, so each
            // move advances 18 px.
            float x = pts[0] + (pts[2] - pts[0]) * i / 10;
            send(a.drawView, MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, pts[1], 0));
        }
        send(a.drawView, MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, pts[2], pts[3], 0));
    }

    private static void send(View v, MotionEvent e) {
        v.dispatchTouchEvent(e);
        // Each event is recycled after dispatch, as it is not used again.
        e.recycle();
    }

    /** Blue, the channel the +38 brightness lift never clips on this photo. */
    private static int lift(int after, int before) {
        // The brightest blue on this photo is 160 (the blue stripe), and 160 + 38 = 198 stays
        // below 255, so the lift reads exactly.
        return Color.blue(after) - Color.blue(before);
    }

    @Test
    public void strokeLightensOnlyThePixelsUnderIt() throws Exception {
        WhittenFaceActivity a = open(WhittenFaceActivity.class, folder);
        Bitmap before = photo();
        stroke(a, 60, 180, 160);
        Bitmap out = WhittenFaceActivity.composeImage(a);
        // Only x 70 to 165 is checked, inside the stroke's 60 to 180 span where the soft ends have
        // no effect; each pixel must rise by 38 ± 1.
        for (int x = 70; x <= 165; x += 3) {
            assertEquals(38, lift(out.getPixel(x, 160), before.getPixel(x, 160)), 1);
        }
        // Beyond the stroke's ends and above it the photo is untouched.
        assertEquals(before.getPixel(120, 100), out.getPixel(120, 100));
        // x 20 and 225 lie outside the stroke's 60 to 180 span.
        assertEquals(before.getPixel(20, 160), out.getPixel(20, 160));
        assertEquals(before.getPixel(225, 160), out.getPixel(225, 160));
    }

    @Test
    public void eraseRestoresTheOriginalUnderTheStroke() throws Exception {
        WhittenFaceActivity a = open(WhittenFaceActivity.class, folder);
        stroke(a, 60, 180, 160);
        // A second stroke on row 220 is not erased, so it checks that switching to Erase keeps
        // earlier work.
        stroke(a, 60, 180, 220);
        a.findViewById(R.id.whitten_button_erasor_img).performClick();
        stroke(a, 60, 180, 160);
        Bitmap before = photo();
        Bitmap out = WhittenFaceActivity.composeImage(a);
        // The fully covered middle of the stroke; its soft edges only fade.
        for (int x = 70; x <= 165; x += 3) {
            assertEquals(before.getPixel(x, 160), out.getPixel(x, 160));
            // Work from Apply is kept when switching to Erase.
            assertTrue(lift(out.getPixel(x, 220), before.getPixel(x, 220)) > 30);
        }
    }

    @Test
    public void zoomPansAndPinchesBothViewsAndDrawsNothing() throws Exception {
        WhittenFaceActivity a = open(WhittenFaceActivity.class, folder);
        // Copied before zooming, so it keeps the fitted values.
        Matrix fitted = new Matrix(a.drawView.getImageMatrix());
        a.findViewById(R.id.whitten_button_zoom_img).performClick();
        // Two fingers spread from 100 to 200 px apart about the view's centre: twice the size.
        float cx = a.drawView.getWidth() / 2f, cy = a.drawView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        send(a.drawView, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 50, cy, 0));
        // Pointer index 1 shifted into the action bits makes this the second finger's down.
        send(a.drawView, pinch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy, 50));
        send(a.drawView, pinch(t, MotionEvent.ACTION_MOVE, cx, cy, 100));
        send(a.drawView, pinch(t, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy, 100));
        // Then one finger drags 30 px right.
        send(a.drawView, MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, cx - 70, cy, 0));
        send(a.drawView, MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, cx - 70, cy, 0));

        float[] before = new float[9], after = new float[9];
        fitted.getValues(before);
        // The fitted scale is min(width / 240, height / 320); a 360x560 view gives min(1.5, 1.75)
        // = 1.5.
        assertEquals(Math.min(cx / 120, cy / 160), before[0], 0.001f);
        a.drawView.getImageMatrix().getValues(after);
        assertEquals(before[0] * 2, after[0], 0.01f);
        // Doubling about the centre maps tx to cx - (cx - tx) * 2, then the drag adds 30; with cx
        // = 180 and tx = 0 that is -150.
        assertEquals(cx - (cx - before[2]) * 2 + 30, after[2], 0.5f);
        // Both views must share one matrix, and the composed image must equal the photo, so
        // nothing was drawn while zooming.
        assertEquals(a.drawView.getImageMatrix(), a.baseView.getImageMatrix());
        assertTrue(WhittenFaceActivity.composeImage(a).sameAs(photo()));

        // After Apply, a stroke lands on the bitmap pixels under the finger at the new zoom.
        a.findViewById(R.id.whitten_button_apply_whitten).performClick();
        stroke(a, 100, 140, 150);
        Bitmap out = WhittenFaceActivity.composeImage(a);
        assertEquals(38, lift(out.getPixel(120, 150), photo().getPixel(120, 150)), 1);
        assertEquals(photo().getPixel(120, 175), out.getPixel(120, 175));
    }

    private static MotionEvent pinch(long t, int action, float cx, float cy, float half) {
        // Two pointers, ids 0 and 1, at cx - half and cx + half on row cy; the trailing arguments
        // set meta state, buttons, precision 1, device, edge flags, source and flags.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            coords[i].x = cx + (i == 0 ? -half : half);
            coords[i].y = cy;
        }
        return MotionEvent.obtain(t, t + 1, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void withAnAdShowingDoneAnswersWithTheEditOnceTheAdCloses() throws Exception {
        WhittenFaceActivity a = open(WhittenFaceActivity.class, folder);
        stroke(a, 60, 180, 160);
        // A ready ad that, once shown, stays open until the test closes it.
        AdLoader ad = new AdLoader(a) {
            @Override
            public boolean isLoaded() {
                return true;
            }
        };
        SplashScreen.sharedInterstitialAd = ad;
        try {
            a.findViewById(R.id.whittenteeth_done_btn).performClick();
            assertFalse(a.isFinishing());
            ad.listener.onAdClosed();
        } finally {
            // The shared ad is cleared in finally, so a failed assertion cannot leak it into later
            // tests.
            SplashScreen.sharedInterstitialAd = null;
        }
        assertTrue(a.isFinishing());
        // After the close, the result is 500 and the saved file carries the lift at the stroke's
        // centre.
        assertEquals(500, shadowOf(a).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getData().getPath());
        assertTrue(lift(saved.getPixel(120, 160), photo().getPixel(120, 160)) > 30);
    }

    @Test
    public void doneAnswers500WithTheSavedPhoto() throws Exception {
        WhittenFaceActivity a = open(WhittenFaceActivity.class, folder);
        stroke(a, 60, 180, 160);
        a.findViewById(R.id.whittenteeth_done_btn).performClick();

        assertTrue(a.isFinishing());
        assertEquals(500, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        Bitmap saved = BitmapFactory.decodeFile(data.getData().getPath());
        assertNotNull(saved);
        // Width 240 matches the photo, so the file is saved at bitmap size, not view size.
        assertEquals(240, saved.getWidth());
        assertTrue(lift(saved.getPixel(120, 160), photo().getPixel(120, 160)) > 30);
        // The saved file must differ from the untouched photo.
        assertFalse(saved.sameAs(photo()));
    }
}
