/*
 * Robolectric tests that run EyeActivity on a drawn photo and check the pixels it shows in each
 * eye mode. open draws a skin oval and runs dlib's FaceDet on it. It copies the 68 landmarks into
 * FaceEditorActivity's static fields, where the activity reads them, and paints an iris and a
 * darker band at each eye. It then saves the photo and starts the screen. A counting executor is
 * installed before each test, so settle can wait for the screen's background tasks before it runs
 * their results on the main looper. Expected colours are worked out from the drawn constants and
 * the eye centres saved in eyes.
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import app.blush.EditUtils;
import app.blush.FaceLandmark;
import app.blush.PathConfig;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;
import zaldezo.makeup.plus.photoeditor.youface.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EyeActivityTest {
    /**
     * Face fill, iris disc and under-lid band. Tests compare shown pixels with these exact values,
     * and darkAroundEyes relies on only IRIS having red below 100.
     */
    static final int SKIN = Color.rgb(224, 172, 138), IRIS = Color.rgb(60, 40, 30), BAG = Color.rgb(150, 100, 80);
    /**
     * Centre of each eye, set by open(true) as the integer midpoint of two landmarks; with no face
     * it keeps its previous content.
     */
    final Point[] eyes = new Point[2];
    /**
     * Tasks handed to the executor that have not finished yet. settle waits for it to reach zero.
     */
    final AtomicInteger running = new AtomicInteger();
    /**
     * The activity under test; each open or direct build replaces it.
     */
    EyeActivity eye;

    @After
    public void noAd() {
        // The interstitial ad is a static field that outlives the activity; clearing it stops one
        // test's ad from being seen by the next.
        SplashScreen.sharedInterstitialAd = null;
    }

    /** Opens the screen on a drawn face (or none) with the landmarks the detector stand-in finds. */
    void open(boolean face) throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 90, 160));
        // Reset before every open. With face false the list stays empty and the bounds stay zeros,
        // which is the input the no-face test needs.
        FaceEditorActivity.faceLandmarks = new ArrayList<>();
        FaceEditorActivity.faceBounds = new int[4];
        if (face) {
            Paint paint = new Paint();
            paint.setColor(SKIN);
            canvas.drawOval(20, 20, 280, 380, paint);
            // FaceDet takes a file path, so the raw model resource is copied to a temp file first.
            File model = File.createTempFile("model", ".txt");
            try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks)) {
                Files.copy(in, model.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // get(0) takes the first face found; if none is found it throws and the test fails
            // here.
            VisionDetRet found = new FaceDet(model.getPath()).detect(photo).get(0);
            // Bounds are stored in left, top, right, bottom order.
            FaceEditorActivity.faceBounds = new int[]{found.getLeft(), found.getTop(), found.getRight(), found.getBottom()};
            for (int i = 0; i < found.getFaceLandmarks().size(); i++) {
                Point p = found.getFaceLandmarks().get(i);
                // Each landmark keeps its list position as its index, so index 36 is get(36).
                FaceEditorActivity.faceLandmarks.add(new FaceLandmark(new PointF(p.x, p.y), i));
            }
            // An iris in each eye and a darker band under it, inside the skin box.
            for (int e = 0; e < 2; e++) {
                // For e = 0 this reads landmarks 36, 39 and 40; for e = 1 it reads 42, 45 and 46.
                Point outer = found.getFaceLandmarks().get(36 + 6 * e), inner = found.getFaceLandmarks().get(39 + 6 * e);
                Point lid = found.getFaceLandmarks().get(40 + 6 * e);
                // Integer midpoint; for example corners at x 100 and 131 give 115.
                eyes[e] = new Point((outer.x + inner.x) / 2, (outer.y + inner.y) / 2);
                paint.setColor(BAG);
                // The band runs from lid.y + 2 to lid.y + 9 across the corners' x range. The bags
                // test samples at lid.y + 5, inside it.
                canvas.drawRect(Math.min(outer.x, inner.x), lid.y + 2, Math.max(outer.x, inner.x), lid.y + 9, paint);
                paint.setColor(IRIS);
                // The disc has radius 8 and is drawn after the band, so the iris covers any
                // overlap.
                canvas.drawCircle(eyes[e].x, eyes[e].y, 8, paint);
            }
        }
        // PNG is lossless, so the decoded source pixels equal the drawn colours exactly.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setup() takes the activity through create, start and resume with the photo path in the
        // imagePath extra.
        eye = Robolectric.buildActivity(EyeActivity.class, new Intent().putExtra("imagePath", file.getPath())).setup().get();
        // Opening starts background work; pixel reads must wait for it and its onPostExecute.
        settle();
    }

    /**
     * The screen's AsyncTasks still run on the real pool threads, through a wrapper that counts
     * them: a pool's own counts miss a task that was handed over but has not started yet.
     */
    @Before
    public void countTasks() {
        // Replaces the executor used by Robolectric's paused AsyncTask shadow for every task
        // started during the test.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable task) {
                // Counted before the handover, so a task that is queued but not started still
                // holds settle back.
                running.incrementAndGet();
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            // Decremented in finally, so a task that throws still lets the count
                            // reach zero.
                            running.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    /** Waits for the running tasks, then runs their onPostExecute on the main looper. */
    void settle() throws InterruptedException {
        // Polls every 10 ms, at most 1000 times, giving up after about 10 s.
        for (int i = 0; i < 1000 && running.get() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, running.get());
        // Runs the looper's queued messages, including onPostExecute, and advances the clock 100
        // ms for delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void click(int id) throws InterruptedException {
        // A click may start a task, so each click is followed by settle.
        eye.findViewById(id).performClick();
        settle();
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, with no meta state. The seek bar treats this
        // as a jump to x, the list as a tap on the child there.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    int shown(int x, int y) {
        // Reads the editor's work bitmap, the pixels on display, not the source.
        return eye.editor.workBitmap.getPixel(x, y);
    }

    /** Far from both eyes (corner, chin, forehead) the shown photo is the opened one. */
    void assertFarUnchanged() {
        // Corner, chin and forehead points lie outside both eye areas of the drawn face.
        for (int[] p : new int[][]{{3, 3}, {150, 350}, {150, 60}}) {
            assertEquals(eye.sourceBitmap.getPixel(p[0], p[1]), shown(p[0], p[1]));
        }
    }

    /** The swatch blended over the lens placeholder, grey 96: under half, overlay gives 2 * tint * lens. */
    static float tintedLens(int channel) {
        // Integer product over a float divisor; for a channel of 200, 2 * 200 * 96 / 255 is about
        // 150.6.
        return 2 * channel * 96 / 255f;
    }

    @Test
    public void colourTintsTheEyesWithTheTappedSwatchAtTheBarsOpacity() throws Exception {
        open(true);
        click(R.id.eyeColorLayout);
        // Child 1 is the second swatch, matching eyeColors[1] below.
        View swatch = eye.recyclerView.getChildAt(1);
        // Taps the swatch's centre in the list's own coordinates.
        tap(eye.recyclerView, swatch.getX() + swatch.getWidth() / 2f, swatch.getY() + swatch.getHeight() / 2f);
        settle();
        int swatchColor = EditUtils.eyeColors[1];
        for (Point p : eyes) {
            // The bar opens at 15: opacity 15 * 5 of 255 toward the tinted lens.
            assertEquals(Color.blue(IRIS) + (tintedLens(Color.blue(swatchColor)) - Color.blue(IRIS)) * 75 / 255f, Color.blue(shown(p.x, p.y)), 4);
        }
        assertFarUnchanged();
        // A tap at the bar's right end jumps to its maximum, 35. Opacity becomes 35 * 5 = 175 of
        // 255, as the next check expects.
        tap(eye.scale, eye.scale.getWidth() - 1, eye.scale.getHeight() / 2f);
        settle();
        assertEquals(35, eye.scale.getProgress());
        int strong = shown(eyes[0].x, eyes[0].y);
        assertEquals(Color.blue(IRIS) + (tintedLens(Color.blue(swatchColor)) - Color.blue(IRIS)) * 175 / 255f, Color.blue(strong), 4);
        // Each run starts from the committed photo, so the same bar again gives the same pixels.
        tap(eye.scale, eye.scale.getWidth() - 1, eye.scale.getHeight() / 2f);
        settle();
        // An equal pixel shows the second run did not stack on the first.
        assertEquals(strong, shown(eyes[0].x, eyes[0].y));
    }

    /** How many iris-dark pixels lie within 20 px of each eye's centre. */
    int darkAroundEyes() {
        // Red below 100 selects IRIS (red 60) but not SKIN (224) or BAG (150).
        int dark = 0;
        for (Point p : eyes) {
            // A 41 x 41 square per eye, 3362 pixels in all; it stays inside the 300 x 400 bitmap
            // because the eyes lie well inside the face.
            for (int y = p.y - 20; y <= p.y + 20; y++) {
                for (int x = p.x - 20; x <= p.x + 20; x++) {
                    dark += Color.red(shown(x, y)) < 100 ? 1 : 0;
                }
            }
        }
        return dark;
    }

    @Test
    public void enlargeGrowsTheIrisesAndCloseDiscardsIt() throws Exception {
        open(true);
        int before = darkAroundEyes();
        click(R.id.eyeEnlargeLayout);
        // The irises must cover at least 30% more pixels after enlarging.
        assertTrue(darkAroundEyes() > before * 1.3);
        assertFarUnchanged();
        // The first close drops the enlarge and returns to the mode list; the second, with no mode
        // open, finishes the screen.
        click(R.id.closebtn);
        assertEquals(before, darkAroundEyes());
        assertEquals(View.VISIBLE, eye.eyeModesLayout.getVisibility());
        click(R.id.closebtn);
        assertTrue(eye.isFinishing());
    }

    @Test
    public void brightenLightensTheEyesOnTopOfACommittedStepAndDoneAnswersWithTheFile() throws Exception {
        open(true);
        click(R.id.eyeColorLayout);
        // Done commits the tint with the default swatch and bar, so maskSourceBitmap holds it as
        // the base for the next mode.
        click(R.id.doneBtn);
        int[] tinted = {shown(eyes[0].x, eyes[0].y), shown(eyes[1].x, eyes[1].y)};
        assertNotEquals(IRIS, tinted[0]);
        assertEquals(tinted[0], eye.editor.maskSourceBitmap.getPixel(eyes[0].x, eyes[0].y));
        click(R.id.eyeBrightLayout);
        for (int e = 0; e < 2; e++) {
            // The bar's 15 doubled: each channel 30 up. Just above the lid, inside the crop, nothing.
            assertEquals(Color.red(tinted[e]) + 30, Color.red(shown(eyes[e].x, eyes[e].y)), 1);
            // 14 px above the centre is beyond the iris radius of 8, on plain skin.
            assertEquals(SKIN, shown(eyes[e].x, eyes[e].y - 14));
        }
        assertFarUnchanged();
        click(R.id.doneBtn);
        int edited = shown(eyes[0].x, eyes[0].y);
        // Holding before/after shows the unedited photo until release.
        View compare = eye.findViewById(R.id.beforeAfterEyeLayout);
        long now = SystemClock.uptimeMillis();
        // Holding down on the compare view at (5, 5) is enough.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(IRIS, shown(eyes[0].x, eyes[0].y));
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(edited, shown(eyes[0].x, eyes[0].y));

        click(R.id.doneFinal);
        // 100 is the code FaceEditorActivity uses when it starts this screen.
        assertEquals(100, shadowOf(eye).getResultCode());
        String saved = shadowOf(eye).getResultIntent().getData().getPath();
        assertTrue(saved.startsWith(PathConfig.saveDir) && saved.endsWith(".png"));
        // The file is PNG, so its pixel equals the shown one exactly.
        assertEquals(edited, BitmapFactory.decodeFile(saved).getPixel(eyes[0].x, eyes[0].y));
        assertTrue(eye.isFinishing());
    }

    @Test
    public void bagsEvenTheAreaUnderTheEyesTowardItsAverage() throws Exception {
        open(true);
        click(R.id.eyeBagLayout);
        // The two under-eye areas, in eye order e = 0 and e = 1.
        Rect[] bounds = {eye.editor.maskRect, eye.editor.rightBounds};
        for (int e = 0; e < 2; e++) {
            int average = EditUtils.averageColor(eye.sourceBitmap, bounds[e]);
            // 5 px below the lid landmark, inside the band drawn from lid.y + 2 to lid.y + 9.
            int x = eyes[e].x, y = (int) FaceEditorActivity.faceLandmarks.get(40 + 6 * e).point.y + 5;
            assertEquals(BAG, eye.sourceBitmap.getPixel(x, y));
            // Fraction of the way from BAG toward the area's average, in red. For example BAG 150,
            // average 200 and shown 165 give 0.3.
            float moved = (Color.red(shown(x, y)) - Color.red(BAG)) / (float) (Color.red(average) - Color.red(BAG));
            // The band must move partway, neither untouched nor replaced by the average.
            assertTrue("moved " + moved, moved > 0.1f && moved < 0.5f);
        }
        assertFarUnchanged();
    }

    @Test
    public void aFileThatIsNoImageClosesAndAFailedSaveKeepsTheScreen() throws Exception {
        File text = File.createTempFile("notes", ".txt");
        Files.write(text.toPath(), "not a photo".getBytes());
        eye = Robolectric.buildActivity(EyeActivity.class, new Intent().putExtra("imagePath", text.getPath())).setup().get();
        // The expected toast text includes its trailing space.
        assertEquals("Image not supported ", ShadowToast.getTextOfLatestToast());
        assertTrue(eye.isFinishing());

        open(true);
        String saveDir = PathConfig.saveDir;
        // A directory path under a plain file cannot be created, so the save fails; the finally
        // restores the static path for later tests.
        PathConfig.saveDir = text.getPath() + "/";
        try {
            click(R.id.doneFinal);
        } finally {
            PathConfig.saveDir = saveDir;
        }
        assertEquals("Could not save the photo", ShadowToast.getTextOfLatestToast());
        // A failed save leaves the screen open.
        assertFalse(eye.isFinishing());
    }

    @Test
    public void noFaceSaysSoAndCloses() throws Exception {
        // Without a face, FaceDet is not run and the landmark list stays empty.
        open(false);
        assertEquals("Could not find eyes...", ShadowToast.getTextOfLatestToast());
        assertTrue(eye.isFinishing());
    }
}
