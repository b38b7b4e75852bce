/*
 * Tests FaceBlurActivity through helpers shared with WhittenFaceActivityTest: open starts the
 * screen on a photo in the temporary folder, stroke drags over it, photo rebuilds the unedited
 * picture, and composeImage renders what the screen holds. The tests check that blur lands only
 * where the stroke passed, that the eraser undoes it, that done answers 400 with a saved file, and
 * that back cancels.
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaldezo.makeup.plus.photoeditor.youface.Activity.WhittenFaceActivityTest.open;
import static zaldezo.makeup.plus.photoeditor.youface.Activity.WhittenFaceActivityTest.photo;
import static zaldezo.makeup.plus.photoeditor.youface.Activity.WhittenFaceActivityTest.stroke;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import zaldezo.makeup.plus.photoeditor.youface.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FaceBlurActivityTest {
    /**
     * Each test gets a fresh folder, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Row 40 crosses only the 4 px stripes (blue 160 / 60): blurred, every pixel comes near
     * their mean, 110; sharp, each is 50 away from it.
     */
    private static void assertBlurredRow(Bitmap b, int y) {
        for (int x = 70; x <= 165; x++) {
            // Tolerance 8 around 110: a sharp stripe pixel, 160 or 60, is 50 off and fails.
            assertEquals("x " + x, 110, Color.blue(b.getPixel(x, y)), 8);
        }
    }

    @Test
    public void strokeBlursOnlyThePixelsUnderIt() throws Exception {
        FaceBlurActivity a = open(FaceBlurActivity.class, folder);
        stroke(a, 60, 180, 40);
        // The same static composer serves the blur screen, so the result is read the way its done
        // button would read it.
        Bitmap out = WhittenFaceActivity.composeImage(a);
        assertBlurredRow(out, 40);
        Bitmap before = photo();
        // Rows 100 and 300, x 0 to 239, must match the unedited photo exactly.
        for (int x = 0; x < 240; x++) {
            assertEquals(before.getPixel(x, 100), out.getPixel(x, 100));
            assertEquals(before.getPixel(x, 300), out.getPixel(x, 300));
        }
    }

    @Test
    public void eraseRestoresTheSharpPhoto() throws Exception {
        FaceBlurActivity a = open(FaceBlurActivity.class, folder);
        stroke(a, 60, 180, 40);
        // With the eraser picked, the same stroke removes the blur it drew.
        a.findViewById(R.id.whitten_button_erasor_img).performClick();
        stroke(a, 60, 180, 40);
        Bitmap out = WhittenFaceActivity.composeImage(a);
        Bitmap before = photo();
        for (int x = 70; x <= 165; x++) {
            // Equality is exact: erasing restores the original pixels, not a near copy.
            assertEquals(before.getPixel(x, 40), out.getPixel(x, 40));
        }
    }

    @Test
    public void doneAnswers400WithTheSavedPhoto() throws Exception {
        FaceBlurActivity a = open(FaceBlurActivity.class, folder);
        stroke(a, 60, 180, 40);
        // The done button uses the id from the whitening layout.
        a.findViewById(R.id.whittenteeth_done_btn).performClick();

        assertTrue(a.isFinishing());
        // 400 is the request code FaceEditorActivity uses for the blur screen.
        assertEquals(400, shadowOf(a).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getData().getPath());
        assertNotNull(saved);
        // The blur survives writing and decoding the file.
        assertBlurredRow(saved, 40);
    }

    @Test
    public void backCancels() throws Exception {
        FaceBlurActivity a = open(FaceBlurActivity.class, folder);
        stroke(a, 60, 180, 40);
        // Back cancels even after a stroke, with no result data.
        a.findViewById(R.id.backLL).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
