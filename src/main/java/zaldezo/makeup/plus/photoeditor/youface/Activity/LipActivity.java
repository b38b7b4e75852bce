package zaldezo.makeup.plus.photoeditor.youface.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

/**
 * TODO
 */
public class LipActivity extends Activity {
    public FaceEditorActivity.MakeupType mode;
    public Context context;

    public class LipLoadTask extends AsyncTask<Void, Void, Boolean> {
        public LipActivity activity = LipActivity.this;

        @Override
        public Boolean doInBackground(Void... params) {
            return true;
        }
    }
}
