/*
 * Tests HomeActivity's photo picking and back key. tapPick clicks the button and checks that an
 * image ACTION_PICK intent was started. The result is fed back through the shadow. A returned
 * content Uri must reach FaceEditorActivity as a file path holding the same bytes. A cancel must
 * start nothing, and back must open BackActivity and finish Home.
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import zaldezo.makeup.plus.photoeditor.youface.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    /** Taps the button and returns the pick intent Home started. */
    private static Intent tapPick(HomeActivity home) {
        // The pick must be the next started activity, so nothing may be started before the click.
        home.findViewById(R.id.pickPhotoBtn).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        return pick;
    }

    @Test
    public void pickedPhotoOpensInTheEditorAsAReadableFile() throws Exception {
        Bitmap face = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(40, 90, 160));
        Paint skin = new Paint();
        skin.setColor(Color.rgb(224, 172, 138));
        new Canvas(face).drawOval(50, 40, 150, 200, skin);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The bytes are compared exactly later, so Home must copy the stream, not re-encode it.
        face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The gallery answers with a content Uri, as a picker does.
        Uri uri = Uri.parse("content://media/external/images/media/42");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The shadow resolver serves these bytes when Home opens the Uri.
        shadowOf(home.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));

        // RESULT_OK with the Uri as data, as a gallery answers.
        shadowOf(home).receiveResult(tapPick(home), Activity.RESULT_OK, new Intent().setData(uri));

        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(FaceEditorActivity.class.getName(), editor.getComponent().getClassName());
        String path = editor.getStringExtra("imagePath");
        // The editor's file must hold the picked bytes byte for byte.
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(Paths.get(path)));
    }

    @Test
    public void cancelledPickStaysOnHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A cancelled pick carries no data intent.
        shadowOf(home).receiveResult(tapPick(home), Activity.RESULT_CANCELED, null);
        // Nothing started after the pick: Home neither opens the editor nor leaves.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void backOpensTheExitScreenAndClosesHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Down then up, a full back press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(BackActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Home finishes after starting the exit screen.
        assertTrue(home.isFinishing());
    }
}
