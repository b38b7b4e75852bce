/*
 * Routes a view click to the activity's onBackPressed, so that view behaves like the system back
 * action.
 */
package listeners;

import android.view.View;

import zaldezo.makeup.plus.photoeditor.youface.Activity.FaceBlurActivity;

public class FaceBlurBackClickListener implements View.OnClickListener {
    public final FaceBlurActivity activity;

    public FaceBlurBackClickListener(FaceBlurActivity a) {
        activity = a;
    }
    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
