package base;

import android.view.Window;
import android.view.WindowManager;

/**
 * Window settings for the screen that was created last.
 */
public class WindowHelper {
    public static Window window;

    /**
     * Hides the status bar; a feature other than FEATURE_NO_TITLE leaves the window as it is.
     */
    public static void setFullScreen(int feature) {
        // window is null until the first screen is created; then the call does nothing.
        if (window != null && feature == Window.FEATURE_NO_TITLE) {
            // The mask limits the change to the fullscreen flag alone.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
