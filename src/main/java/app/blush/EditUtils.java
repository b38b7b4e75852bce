package app.blush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.List;

/**
 * Paths, bounds and pixel work for the makeup screens.
 */
public class EditUtils {
    public static int[] eyeColors = {0xFF6B4226, 0xFF3B7DD8, 0xFF2E8B57, 0xFF8A8A8A, 0xFF7B3FA0, 0xFF1E90FF, 0xFFB8860B, 0xFF20B2AA};

    public static Path buildPath(List<FaceLandmark> points) {
        throw new UnsupportedOperationException("TODO");
    }

    public static Rect boundsOf(Path path, Bitmap bitmap) {
        throw new UnsupportedOperationException("TODO");
    }

    public static Rect paddedBoundsOf(Path path, Bitmap bitmap, int padding) {
        throw new UnsupportedOperationException("TODO");
    }

    public static Path buildOutlinePath(List<FaceLandmark> curve) {
        throw new UnsupportedOperationException("TODO");
    }

    public static Rect enlargeRegion(List<FaceLandmark> eye, List<FaceLandmark> history, Bitmap bitmap) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void enlargeEye(Canvas canvas, Bitmap bitmap, List<FaceLandmark> eye, Rect region, int amount, Paint paint) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void brightenEye(Canvas canvas, Canvas scratch, Bitmap source, Path eye, Rect region, Paint fillPaint, Paint outlinePaint, Paint bitmapPaint, int amount) {
        throw new UnsupportedOperationException("TODO");
    }

    public static Bitmap smoothBags(Canvas scratch, Bitmap layer, Path region, Paint fillPaint, Paint outlinePaint, int amount) {
        throw new UnsupportedOperationException("TODO");
    }

    public static int averageColor(Bitmap bitmap, Rect region) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void fillRegion(Canvas scratch, Path region, Rect bounds, Bitmap source, Bitmap layer, Paint fillPaint) {
        throw new UnsupportedOperationException("TODO");
    }
}
