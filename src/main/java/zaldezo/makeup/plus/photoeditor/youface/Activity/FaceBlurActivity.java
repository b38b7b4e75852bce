package zaldezo.makeup.plus.photoeditor.youface.Activity;

import android.app.Activity;

/**
 * TODO
 */
public class FaceBlurActivity extends Activity {
}
