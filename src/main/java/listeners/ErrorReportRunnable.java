/*
 * Reports a failed face search with a short "Could not find face..." toast on the task's activity
 * context, then dismisses that task's progress dialog. As a Runnable, it can be handed to a thread
 * or handler.
 */
package listeners;

import android.widget.Toast;

import zaldezo.makeup.plus.photoeditor.youface.Activity.FaceEditorActivity;

public class ErrorReportRunnable implements Runnable {
    public final FaceEditorActivity.FaceDetectTask task;

    public ErrorReportRunnable(FaceEditorActivity.FaceDetectTask t) {
        task = t;
    }
    @Override
    public void run() {
        Toast.makeText(task.activity.context, "Could not find face...",
                Toast.LENGTH_SHORT).show();
        task.progressDialog.dismiss();
    }
}
