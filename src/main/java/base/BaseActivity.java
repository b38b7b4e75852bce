package base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plain base of the app's screens; it hands its window to WindowHelper.
 */
public class BaseActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each screen's onCreate overwrites this, so the screen created last wins.
        WindowHelper.window = getWindow();
    }
}
