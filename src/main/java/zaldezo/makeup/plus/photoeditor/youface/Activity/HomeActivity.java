/*
 * Lets the user choose an image with the system picker and copies its bytes into a file in the
 * app's cache. It then opens FaceEditorActivity with that file's path in the imagePath extra. When
 * the copy fails, a short toast appears and home stays open.
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import zaldezo.makeup.plus.photoeditor.youface.R;

import base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Home: picks a photo from the gallery and opens it in the editor. Back goes to the exit screen.
 */
public class HomeActivity extends BaseActivity {
    public static final int requestCodePick = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.pickPhotoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, requestCodePick);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result with no Uri ends here with nothing
        // shown.
        if (requestCode != requestCodePick || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = copyToFile(data.getData());
        if (path == null) {
            Toast.makeText(this, "Could not open the photo", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, FaceEditorActivity.class);
        intent.putExtra("imagePath", path);
        startActivity(intent);
    }

    /**
     * The editor decodes a file path, EXIF included, so the picked photo's bytes are copied as
     * they are into the cache folder; null when it cannot be read.
     */
    public String copyToFile(Uri uri) {
        // The name is fixed, so each pick overwrites the copy from the pick before.
        File file = new File(getCacheDir(), "picked_photo");
        // Both streams close on every exit. The file is created or emptied before the input is
        // checked, so a failed read can leave it empty or partial while null is returned.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    public void onBackPressed() {
        // This screen finishes once BackActivity starts, so it is off the back stack.
        startActivity(new Intent(this, BackActivity.class));
        finish();
    }
}
