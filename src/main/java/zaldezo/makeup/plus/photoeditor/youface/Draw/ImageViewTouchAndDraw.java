package zaldezo.makeup.plus.photoeditor.youface.Draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * TODO
 */
public class ImageViewTouchAndDraw extends ImageView {
    public enum DrawMode {
        IMAGE
    }

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(DrawMode mode) {
    }

    public void setImageBitmap(Bitmap bitmap, boolean fit) {
        setImageBitmap(bitmap);
    }
}
