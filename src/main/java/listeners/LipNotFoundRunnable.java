/*
 * Shows a short toast when detection fails and then finishes the task's LipActivity. In LIPCOLOR
 * mode the message says lips were missing, and in any other mode it says the face was missing.
 */
package listeners;

import android.content.Context;
import android.widget.Toast;

import zaldezo.makeup.plus.photoeditor.youface.Activity.FaceEditorActivity;
import zaldezo.makeup.plus.photoeditor.youface.Activity.LipActivity;

public class LipNotFoundRunnable implements Runnable {
    public final LipActivity.LipLoadTask task;

    public LipNotFoundRunnable(LipActivity.LipLoadTask t) {
        task = t;
    }
    @Override
    public void run() {
        Context context;
        String errorMsg;
        // mode must not be null, because equals is called on it; both branches take the same
        // context.
        if (task.activity.mode.equals(FaceEditorActivity.MakeupType.LIPCOLOR)) {
            context = task.activity.context;
            errorMsg = "Could not find lips...";
        } else {
            context = task.activity.context;
            errorMsg = "Could not find face...";
        }
        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        task.activity.finish();
    }
}
