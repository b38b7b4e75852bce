/*
 * Reports that no eyes were found with a short toast on the activity's selfContext, then finishes
 * the task's EyeActivity so the screen closes.
 */
package listeners;

import android.widget.Toast;

import zaldezo.makeup.plus.photoeditor.youface.Activity.EyeActivity;

public class EyeNotFoundRunnable implements Runnable {
    public final EyeActivity.FaceLoadTask task;

    public EyeNotFoundRunnable(EyeActivity.FaceLoadTask f) {
        task = f;
    }
    @Override
    public void run() {
        Toast.makeText(task.activity.selfContext, "Could not find eyes...",
                Toast.LENGTH_SHORT).show();
        task.activity.finish();
    }
}
