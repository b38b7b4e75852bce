package zaldezo.makeup.plus.photoeditor.youface.Draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image view whose picture is placed by its image matrix: fitted and centred when set, then
 * panned with one finger and pinch-zoomed with two in {@link DrawMode#IMAGE}. The whitening
 * screen inverts that matrix to map touches to bitmap pixels, and sends each zoom event to both
 * of its stacked views so they keep the same matrix.
 */
public class ImageViewTouchAndDraw extends ImageView {
    public enum DrawMode {
        IMAGE
    }

    /**
     * Null until setDrawMode(IMAGE). While it is null, touches go to ImageView's own handling.
     */
    public DrawMode drawMode;
    // Set by setImageBitmap(bitmap, true); a view not yet laid out fits once its size is known.
    public boolean fitPending;
    /**
     * Centre of the fingers down and their mean distance from it, as of the last event. The spread
     * is 0 with one finger.
     */
    public float lastX, lastY, lastDistance;

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(DrawMode mode) {
        drawMode = mode;
    }

    public void setImageBitmap(Bitmap bitmap, boolean fit) {
        // MATRIX keeps the matrix when later plain setImageBitmap calls swap the picture.
        setScaleType(ScaleType.MATRIX);
        setImageBitmap(bitmap);
        if (fit) {
            fitPending = true;
            fitImage();
        }
    }

    public void fitImage() {
        // Without a size or a picture there is nothing to fit. The flag stays set, and
        // onSizeChanged tries again.
        if (!fitPending || getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        fitPending = false;
        float bw = getDrawable().getIntrinsicWidth();
        float bh = getDrawable().getIntrinsicHeight();
        // For a 1080 × 1920 view and a 2000 × 1000 bitmap, the scale is min(0.54, 1.92) = 0.54.
        // That gives a 1080 × 540 image moved down by 690 to centre it.
        float scale = Math.min(getWidth() / bw, getHeight() / bh);
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postTranslate((getWidth() - bw * scale) / 2f, (getHeight() - bh * scale) / 2f);
        setImageMatrix(m);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawMode != DrawMode.IMAGE) {
            return super.onTouchEvent(event);
        }
        // getImageMatrix hands back the view's own matrix. The copy is edited and set back so the
        // change is drawn.
        Matrix m = new Matrix(getImageMatrix());
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP) {
            // A finger came or went: restart from the fingers that stay down, so the picture
            // does not jump.
            int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            track(event, skip);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // The previous centre and spread, read before track overwrites them.
            float x = lastX, y = lastY, distance = lastDistance;
            track(event, -1);
            m.postTranslate(lastX - x, lastY - y);
            // A spread of 0 comes from a single finger, and skipping it avoids dividing by zero.
            if (event.getPointerCount() > 1 && distance > 0) {
                float scale = lastDistance / distance;
                // Scaling about the fingers' centre keeps the point under them in place.
                m.postScale(scale, scale, lastX, lastY);
            }
            setImageMatrix(m);
        }
        // Returning true for DOWN is what makes the later MOVE events arrive.
        return true;
    }

    // Keeps the centre of the fingers down (leaving out pointer index skip) and their spread.
    public void track(MotionEvent event, int skip) {
        float sx = 0, sy = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sx += event.getX(i);
                sy += event.getY(i);
                n++;
            }
        }
        // n is at least 1, because a pointer is only skipped on POINTER_UP, when two or more are
        // down.
        lastX = sx / n;
        lastY = sy / n;
        lastDistance = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip && n > 1) {
                // Two fingers 200 px apart each lie 100 px from the centre and add 50 each, giving
                // a spread of 100.
                lastDistance += (float) Math.hypot(event.getX(i) - lastX, event.getY(i) - lastY) / n;
            }
        }
    }
}
