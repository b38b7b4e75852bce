/*
 * Tests LipActivity's three makeup modes (lip colour, blush, foundation), its failure paths and
 * the results its Done and Close buttons return, using Robolectric with native graphics. Before
 * each test a face is drawn, saved as a PNG and run through the dlib detector. The first face's
 * bounds, rectangle and indexed landmarks are stored in FaceEditorActivity's static fields, which
 * the screen reads when it opens. Each test opens the screen with the photo path and a mode, then
 * waits with await for its redraw. Pixels are compared at landmark midpoints with at() and by
 * largest channel difference with diff().
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import app.blush.FaceLandmark;
import app.blush.PathConfig;
import zaldezo.makeup.plus.photoeditor.youface.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LipActivityTest {
    /**
     * The skin colour of the drawn oval; the blush and foundation checks measure how far cheek
     * pixels move from it.
     */
    private static final int SKIN = Color.rgb(224, 172, 138);
    private File photo;
    private Bitmap face;

    /** A drawn face (skin oval, dark eyes, red mouth), found by the detector as the editor does. */
    @Before
    public void findDrawnFace() throws Exception {
        // A blue background, a skin oval, two dark eye ovals and a red mouth oval; the setup fails
        // unless the detector finds a face in these shapes.
        face = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(face);
        canvas.drawColor(Color.rgb(40, 90, 160));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(SKIN);
        canvas.drawOval(60, 60, 240, 330, paint);
        paint.setColor(Color.rgb(60, 40, 30));
        canvas.drawOval(103, 158, 132, 178, paint);
        canvas.drawOval(168, 158, 197, 178, paint);
        paint.setColor(Color.rgb(170, 70, 80));
        canvas.drawOval(124, 262, 176, 296, paint);
        Context app = RuntimeEnvironment.getApplication();
        photo = new File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // FaceDet takes a file path, so the raw model resource is copied out first;
        // REPLACE_EXISTING lets the copy run again before every test.
        File model = new File(app.getFilesDir(), "shape_detector.dat");
        try (InputStream in = app.getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks)) {
            Files.copy(in, model.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // get(0) throws on an empty result, so a drawing the detector cannot see fails the setup
        // rather than any test.
        VisionDetRet found = new FaceDet(model.getPath()).detect(face).get(0);
        // The same detector bounds are stored twice, as an array and as a Rect.
        FaceEditorActivity.faceBounds = new int[]{found.getLeft(), found.getTop(), found.getRight(), found.getBottom()};
        FaceEditorActivity.faceRect = new Rect(found.getLeft(), found.getTop(), found.getRight(), found.getBottom());
        FaceEditorActivity.faceLandmarks = new ArrayList<>();
        ArrayList<Point> points = found.getFaceLandmarks();
        // Each landmark keeps its index in the detector's order; the tests address points by these
        // indices (57, 62, 66 and so on).
        for (int i = 0; i < points.size(); i++) {
            FaceEditorActivity.faceLandmarks.add(new FaceLandmark(new PointF(points.get(i).x, points.get(i).y), i));
        }
    }

    /**
     * The photo path and the mode go in as the extras "imagePath" and "isBlushChecked"; setup()
     * runs the activity through create, start and resume.
     */
    private LipActivity open(FaceEditorActivity.MakeupType mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LipActivity.class)
                .putExtra("imagePath", photo.getPath()).putExtra("isBlushChecked", mode);
        return Robolectric.buildActivity(LipActivity.class, intent).setup().get();
    }

    /** Runs the screen's tasks until its photo is (or is no longer) the same as ref. */
    private static Bitmap await(LipActivity activity, Bitmap ref, boolean same) throws InterruptedException {
        // At most 250 rounds of draining the main looper and sleeping 20 ms (about 5 s of real
        // time), so work finishing on other threads can post back.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // With same false this waits for the photo to differ from ref, with same true for it
            // to match; a copy is returned so later redraws cannot change the snapshot.
            if (activity.editor.workBitmap.sameAs(ref) == same) {
                return activity.editor.workBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
            Thread.sleep(20);
        }
        // fail throws, so the null return is never reached.
        fail("the photo was not redrawn");
        return null;
    }

    /** The pixel halfway between two landmarks. */
    private static int at(Bitmap bitmap, int a, int b) {
        // The midpoint is truncated to whole pixels; landmarks at (140, 270) and (151, 281) give
        // the pixel (145, 275).
        PointF p = FaceEditorActivity.faceLandmarks.get(a).point, q = FaceEditorActivity.faceLandmarks.get(b).point;
        return bitmap.getPixel((int) ((p.x + q.x) / 2), (int) ((p.y + q.y) / 2));
    }

    /**
     * The largest of the three channel differences, alpha ignored; (224, 172, 138) against (200,
     * 170, 150) gives max(24, 2, 12) = 24.
     */
    private static int diff(int a, int b) {
        return Math.max(Math.abs(Color.red(a) - Color.red(b)),
                Math.max(Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
    }

    private static void tapSwatch(LipActivity activity, int position) {
        // findViewByPosition returns null for an item not laid out, so the position must be on
        // screen; a down and an up at the item's centre, 50 ms apart, go through the
        // RecyclerView's own touch handling.
        View swatch = activity.recyclerView.getLayoutManager().findViewByPosition(position);
        float x = swatch.getLeft() + swatch.getWidth() / 2f, y = swatch.getTop() + swatch.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void lipColourTintsTheLipsNotTheMouthOrFace() throws Exception {
        LipActivity activity = open(FaceEditorActivity.MakeupType.LIPCOLOR);
        // The first await waits for the default colour to be drawn over the untouched photo.
        Bitmap first = await(activity, face, false);
        // The lower lip must change by more than 20 in some channel, while the mouth opening, the
        // cheek and the corner pixel (5, 5) stay exactly as drawn.
        assertTrue(diff(at(first, 57, 66), at(face, 57, 66)) > 20);   // lower lip
        assertEquals(at(face, 62, 66), at(first, 62, 66));             // mouth opening
        assertEquals(at(face, 3, 31), at(first, 3, 31));               // cheek
        assertEquals(face.getPixel(5, 5), first.getPixel(5, 5));

        tapSwatch(activity, 3);
        Bitmap other = await(activity, first, false);
        assertNotEquals(at(first, 57, 66), at(other, 57, 66));
        // Back to the first swatch: redrawn from the photo, so nothing has stacked.
        tapSwatch(activity, 0);
        // Waiting for equality with first shows that the first swatch redraws to the same pixels
        // as before.
        await(activity, first, true);
    }

    @Test
    public void blushColoursBothCheeksInTheChosenShape() throws Exception {
        LipActivity activity = open(FaceEditorActivity.MakeupType.BLUSH);
        Bitmap shape1 = await(activity, face, false);
        // The cheek rectangles are read from the editor after the first draw, since the test takes
        // them from there rather than computing them.
        Rect left = activity.editor.leftRect, right = activity.editor.rightRect;
        int leftCheek = shape1.getPixel(left.centerX(), left.centerY());
        int rightCheek = shape1.getPixel(right.centerX(), right.centerY());
        // The left cheek must be visibly reddened: red above green by more than 60, and more than
        // 10 from skin in some channel.
        assertTrue(diff(leftCheek, SKIN) > 10 && Color.red(leftCheek) > Color.green(leftCheek) + 60);
        assertTrue(diff(rightCheek, SKIN) > 10);
        assertEquals(at(face, 27, 27), at(shape1, 27, 27));   // nose bridge
        assertEquals(at(face, 8, 57), at(shape1, 8, 57));     // chin
        assertEquals(face.getPixel(5, 5), shape1.getPixel(5, 5));

        // Choosing shape 4 must redraw the picture and set blushShape to 4.
        activity.findViewById(R.id.shape4).performClick();
        await(activity, shape1, false);
        assertEquals(4, activity.blushShape);
    }

    @Test
    public void foundationEvensTheSkinLeavingEyesAndMouth() throws Exception {
        LipActivity activity = open(FaceEditorActivity.MakeupType.FOUNDATION);
        Bitmap done = await(activity, face, false);
        // The first entry of colors is the shade this test expects applied on open.
        int shade = activity.colors[0];
        // The cheek must end at least 10 closer to the shade than the raw skin was, while eye and
        // lip pixels move by less than 4.
        assertTrue(diff(at(done, 3, 31), shade) < diff(SKIN, shade) - 10);   // cheek
        assertTrue(diff(at(done, 37, 41), at(face, 37, 41)) < 4);             // eye
        assertTrue(diff(at(done, 57, 66), at(face, 57, 66)) < 4);             // lip
        assertEquals(face.getPixel(5, 5), done.getPixel(5, 5));
    }

    @Test
    public void noFaceSaysWhatIsMissingAndCloses() throws Exception {
        // An empty landmark list stands for a photo with no face; each mode must then toast its
        // own message and finish.
        FaceEditorActivity.faceLandmarks = new ArrayList<>();
        String[] expected = {"Could not find lips...", "Could not find face..."};
        FaceEditorActivity.MakeupType[] modes = {FaceEditorActivity.MakeupType.LIPCOLOR, FaceEditorActivity.MakeupType.BLUSH};
        for (int m = 0; m < modes.length; m++) {
            LipActivity activity = open(modes[m]);
            // Polls up to 250 times, sleeping 20 ms and draining the looper, until the screen is
            // finishing.
            for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.isFinishing());
            assertEquals(expected[m], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void doneAnswers200WithTheSavedPhoto() throws Exception {
        LipActivity activity = open(FaceEditorActivity.MakeupType.LIPCOLOR);
        Bitmap made = await(activity, face, false);
        // No waiting follows the click: saving, the result and finishing all happen within the
        // click.
        activity.findViewById(R.id.doneFinal).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(200, shadowOf(activity).getResultCode());
        // The result's data is a file URI whose decoded pixels must equal the shown photo exactly.
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(saved.sameAs(made));
    }

    @Test
    public void aFileThatIsNoImageClosesAndAFailedSaveKeepsTheScreen() throws Exception {
        // A text file beside the photo; decoding it fails during setup, which must toast and
        // finish.
        File text = new File(photo.getParent(), "notes.txt");
        Files.write(text.toPath(), "not a photo".getBytes());
        Intent intent = new Intent().putExtra("imagePath", text.getPath()).putExtra("isBlushChecked", FaceEditorActivity.MakeupType.LIPCOLOR);
        LipActivity activity = Robolectric.buildActivity(LipActivity.class, intent).setup().get();
        assertEquals("Image not supported ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        activity = open(FaceEditorActivity.MakeupType.LIPCOLOR);
        String saveDir = PathConfig.saveDir;
        // A save directory under a plain file cannot be created, so the save fails; the finally
        // block restores the static path for later tests.
        PathConfig.saveDir = text.getPath() + "/";
        try {
            activity.findViewById(R.id.doneFinal).performClick();
        } finally {
            PathConfig.saveDir = saveDir;
        }
        assertEquals("Could not save the photo", ShadowToast.getTextOfLatestToast());
        // After a failed save the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeCancels() {
        LipActivity activity = open(FaceEditorActivity.MakeupType.FOUNDATION);
        activity.findViewById(R.id.closebtn).performClick();
        assertTrue(activity.isFinishing());
        // Close returns RESULT_CANCELED and finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
