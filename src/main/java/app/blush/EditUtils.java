package app.blush;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths, bounds and pixel work for the makeup screens.
 */
public class EditUtils {
    /**
     * Opaque ARGB swatch palettes of eight colours each; ColorAdapter shows one swatch per entry.
     */
    public static int[] eyeColors = {0xFF6B4226, 0xFF3B7DD8, 0xFF2E8B57, 0xFF8A8A8A, 0xFF7B3FA0, 0xFF1E90FF, 0xFFB8860B, 0xFF20B2AA};
    public static int[] lipColors = {0xFFC2185B, 0xFFD32F2F, 0xFFAD1457, 0xFFE57373, 0xFF880E4F, 0xFFFF5252, 0xFFB71C1C, 0xFFF06292};
    public static int[] blushColors = {0xFFF48FB1, 0xFFFF8A80, 0xFFEF9A9A, 0xFFF8BBD0, 0xFFFFAB91, 0xFFE91E63, 0xFFFF7043, 0xFFCE93D8};
    public static int[] foundationColors = {0xFFF5D6C6, 0xFFEBC4A8, 0xFFE0B08C, 0xFFD19C76, 0xFFC68A62, 0xFFA86F4C, 0xFF8D5A3B, 0xFF6B4330};

    /** The bag region reaches down by this share of the lower lid's width. */
    private static final float BAG_DEPTH = 0.35f;
    /** Bag opacity per step of the bar: its 35 steps reach 175 of 255. */
    private static final int BAG_ALPHA_SCALE = 5;
    /** The enlarge square reaches this share of the eye's width from its centre. */
    private static final float ENLARGE_REACH = 0.75f;
    /** enlargeEye's strength is amount / ENLARGE_SCALE: the bar's 35 steps double the centre. */
    private static final float ENLARGE_SCALE = 70f;

    /**
     * A closed outline through the points in order.
     */
    public static Path buildPath(List<FaceLandmark> points) {
        Path path = new Path();
        // An empty list gives an empty path, and a single point gives a path with no area.
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i).point;
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        // close joins the last point back to the first, so the outline needs no repeated end
        // point.
        path.close();
        return path;
    }

    /**
     * The path's bounds, rounded out and kept inside the bitmap.
     */
    public static Rect boundsOf(Path path, Bitmap bitmap) {
        return paddedBoundsOf(path, bitmap, 0);
    }

    /**
     * The path's bounds grown by padding on every side, rounded out and kept inside the bitmap.
     */
    public static Rect paddedBoundsOf(Path path, Bitmap bitmap, int padding) {
        RectF bounds = new RectF();
        // buildPath uses only straight lines, so these bounds are those of the points themselves.
        path.computeBounds(bounds, true);
        Rect rect = new Rect();
        // Rounding out covers partly touched pixels: 10.2 to 20.7 becomes 10 to 21.
        bounds.roundOut(rect);
        // A negative inset grows the rectangle by padding on each side.
        rect.inset(-padding, -padding);
        // intersect leaves rect unchanged when there is no overlap, so that case is emptied by
        // hand.
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            rect.setEmpty();
        }
        return rect;
    }

    /**
     * The closed region under an eye, from its lower-lid curve (interpolateCurve): the curve, then
     * the same curve moved down by BAG_DEPTH of its width and walked back, so the region is a band
     * that follows the lid. Empty for an empty curve.
     */
    public static Path buildOutlinePath(List<FaceLandmark> curve) {
        if (curve.isEmpty()) {
            return new Path();
        }
        // For a lid curve 40 px wide the band reaches 14 px below it.
        float depth = extentOf(curve).width() * BAG_DEPTH;
        List<FaceLandmark> band = new ArrayList<>(curve);
        // The lower edge is added in reverse, so the outline goes round the band without crossing
        // itself.
        for (int i = curve.size() - 1; i >= 0; i--) {
            PointF p = curve.get(i).point;
            band.add(new FaceLandmark(new PointF(p.x, p.y + depth), i));
        }
        return buildPath(band);
    }

    /**
     * The square that enlargeEye warps: centred on the eye, ENLARGE_REACH of the eye's width from
     * the centre to each side, kept inside the bitmap. history holds the points of the eyes that
     * already have a square; this one stops short of them, so its warp leaves those eyes where they
     * are, and then its own points join history. Empty when the eye has no points.
     */
    public static Rect enlargeRegion(List<FaceLandmark> eye, List<FaceLandmark> history, Bitmap bitmap) {
        if (eye.isEmpty()) {
            return new Rect();
        }
        PointF center = centerOf(eye);
        float reach = extentOf(eye).width() * ENLARGE_REACH;
        for (FaceLandmark other : history) {
            // Example: a 40 px eye gives a reach of 30, and another eye's point 25 px away cuts it
            // to 25.
            reach = Math.min(reach, (float) Math.hypot(other.point.x - center.x, other.point.y - center.y));
        }
        // This runs after the loop; added first, the eye's own points would shrink its reach to
        // near zero. The caller's list is changed.
        history.addAll(eye);
        Rect rect = new Rect(Math.round(center.x - reach), Math.round(center.y - reach),
                Math.round(center.x + reach), Math.round(center.y + reach));
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            rect.setEmpty();
        }
        return rect;
    }

    /**
     * Magnifies the eye inside region (bitmap coordinates) and draws the result over it on canvas.
     * Within the largest circle about the eye's centre that fits region, the pixel at distance r
     * shows the bitmap's pixel at r * (1 - s * (1 - (r / R)^2)), s = amount / ENLARGE_SCALE: the
     * centre grows by 1 / (1 - s) and the rim stays where it was, so there is no seam. The pixels
     * are read first, since canvas usually draws into bitmap itself.
     */
    public static void enlargeEye(Canvas canvas, Bitmap bitmap, List<FaceLandmark> eye, Rect region, int amount, Paint paint) {
        int width = region.width();
        int height = region.height();
        int[] source = new int[width * height];
        bitmap.getPixels(source, 0, width, region.left, region.top, width, height);
        PointF center = centerOf(eye);
        float cx = center.x - region.left;
        float cy = center.y - region.top;
        // This is the distance from the centre to the nearest edge of region; a centre outside
        // region gives zero or less.
        float radius = Math.min(Math.min(cx, width - cx), Math.min(cy, height - cy));
        float strength = amount / ENLARGE_SCALE;
        // An amount of 0 draws nothing at all.
        if (radius <= 0 || strength <= 0) {
            return;
        }
        // A copy, so pixels outside the circle stay as they were and sampling reads only the
        // untouched source.
        int[] warped = source.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel centres sit at +0.5.
                float dx = x + 0.5f - cx;
                float dy = y + 0.5f - cy;
                float r = (float) Math.hypot(dx, dy);
                if (r >= radius) {
                    continue;
                }
                float t = r / radius;
                // At amount 35, s is 0.5: the centre reads from half its distance (2x), and at the
                // rim shrink is 1.
                float shrink = 1 - strength * (1 - t * t);
                // Subtracting 0.5 turns the pixel-centre position back into the array index that
                // sample expects.
                warped[y * width + x] = sample(source, width, height, cx + dx * shrink - 0.5f, cy + dy * shrink - 0.5f);
            }
        }
        canvas.drawBitmap(Bitmap.createBitmap(warped, width, height, Bitmap.Config.ARGB_8888), region.left, region.top, paint);
    }

    /**
     * Lightens the eye: on a region-sized layer the outline (local to region) is filled with
     * fillPaint, outlinePaint (SRC_IN) keeps source's pixels only inside it, and the layer is drawn
     * back over region with every colour channel raised by amount. fillPaint's anti-aliasing keeps
     * the edge soft.
     */
    public static void brightenEye(Canvas canvas, Canvas scratch, Bitmap source, Path eye, Rect region, Paint fillPaint, Paint outlinePaint, Paint bitmapPaint, int amount) {
        Bitmap layer = Bitmap.createBitmap(region.width(), region.height(), Bitmap.Config.ARGB_8888);
        scratch.setBitmap(layer);
        scratch.drawPath(eye, fillPaint);
        // The source's region lands at the layer's origin, and SRC_IN keeps it only where the fill
        // was drawn.
        scratch.drawBitmap(source, region, new Rect(0, 0, region.width(), region.height()), outlinePaint);
        // A copy, so the view's own paint is not changed from this background thread.
        Paint lift = new Paint(bitmapPaint);
        // This adds amount on the 0-255 scale to red, green and blue and leaves alpha alone; 200 +
        // 20 gives 220, and 250 + 20 clamps at 255.
        lift.setColorFilter(new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, amount,
                0, 1, 0, 0, amount,
                0, 0, 1, 0, amount,
                0, 0, 0, 1, 0}));
        canvas.drawBitmap(layer, region.left, region.top, lift);
        layer.recycle();
    }

    /**
     * The area under an eye evened toward its average colour. layer (from fillRegion) holds that
     * colour over the region; it is kept inside the outline (local to the layer, outlinePaint is
     * SRC_IN) at an opacity of amount * BAG_ALPHA_SCALE, feathered inward, on a new bitmap of the
     * layer's size that the caller draws at the region's bounds and may recycle.
     */
    public static Bitmap smoothBags(Canvas scratch, Bitmap layer, Path region, Paint fillPaint, Paint outlinePaint, int amount) {
        Bitmap result = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        scratch.setBitmap(result);
        Paint mask = new Paint(fillPaint);
        // Amount 35 gives 175; from 51 up the opacity stays at 255.
        mask.setAlpha(Math.min(255, amount * BAG_ALPHA_SCALE));
        // A 40 px tall layer blurs by 10 px; the floor of 1 keeps the radius above zero for short
        // layers.
        mask.setMaskFilter(new BlurMaskFilter(Math.max(1, layer.getHeight() / 4f), BlurMaskFilter.Blur.NORMAL));
        scratch.drawPath(region, mask);
        // SRC_IN keeps the layer only where the mask has coverage, scaled by the mask's alpha.
        scratch.drawBitmap(layer, 0, 0, outlinePaint);
        return result;
    }

    /**
     * The mean colour of the bitmap's pixels inside region, opaque.
     */
    public static int averageColor(Bitmap bitmap, Rect region) {
        // region must be non-empty and inside the bitmap.
        int[] pixels = new int[region.width() * region.height()];
        bitmap.getPixels(pixels, 0, region.width(), region.left, region.top, region.width(), region.height());
        // Long sums are used because an int would pass its limit at 255 per pixel beyond about 8.4
        // million pixels. Alpha is ignored.
        long red = 0, green = 0, blue = 0;
        for (int pixel : pixels) {
            red += Color.red(pixel);
            green += Color.green(pixel);
            blue += Color.blue(pixel);
        }
        return Color.rgb((int) (red / pixels.length), (int) (green / pixels.length), (int) (blue / pixels.length));
    }

    /**
     * Fills layer, which covers bounds, with source's pixels there and the region (bitmap
     * coordinates) painted over them in fillPaint's colour: the area as it looks fully evened.
     */
    public static void fillRegion(Canvas scratch, Path region, Rect bounds, Bitmap source, Bitmap layer, Paint fillPaint) {
        scratch.setBitmap(layer);
        // A null paint makes this a plain copy of the source pixels.
        scratch.drawBitmap(source, bounds, new Rect(0, 0, bounds.width(), bounds.height()), null);
        // The translate maps the path's bitmap coordinates onto the layer, and restore undoes it
        // for later users of scratch.
        scratch.save();
        scratch.translate(-bounds.left, -bounds.top);
        scratch.drawPath(region, fillPaint);
        scratch.restore();
    }

    /**
     * This is the mean of the points, not the centre of their bounds. An empty list gives NaN.
     */
    private static PointF centerOf(List<FaceLandmark> points) {
        float x = 0, y = 0;
        for (FaceLandmark landmark : points) {
            x += landmark.point.x;
            y += landmark.point.y;
        }
        return new PointF(x / points.size(), y / points.size());
    }

    private static RectF extentOf(List<FaceLandmark> points) {
        // The extent starts at the first point, not from an empty RectF, which would pull the
        // origin in. The list must not be empty.
        RectF extent = new RectF(points.get(0).point.x, points.get(0).point.y, points.get(0).point.x, points.get(0).point.y);
        for (FaceLandmark landmark : points) {
            extent.union(landmark.point.x, landmark.point.y);
        }
        return extent;
    }

    /** The bilinear mix of the four pixels around (x, y), edges repeated. */
    private static int sample(int[] pixels, int width, int height, float x, float y) {
        // Clamping repeats the edge pixels for positions outside the array.
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(height - 1, y));
        int x0 = (int) x, y0 = (int) y;
        // On the last column or row the neighbour is the pixel itself.
        int x1 = Math.min(width - 1, x0 + 1), y1 = Math.min(height - 1, y0 + 1);
        float fx = x - x0, fy = y - y0;
        int a = pixels[y0 * width + x0], b = pixels[y0 * width + x1];
        int c = pixels[y1 * width + x0], d = pixels[y1 * width + x1];
        int result = 0;
        // All four 8-bit channels are mixed, alpha included; each rounded value is at most 255, so
        // nothing carries into the next channel.
        for (int shift = 0; shift < 32; shift += 8) {
            float top = ((a >>> shift) & 0xFF) * (1 - fx) + ((b >>> shift) & 0xFF) * fx;
            float bottom = ((c >>> shift) & 0xFF) * (1 - fx) + ((d >>> shift) & 0xFF) * fx;
            result |= Math.round(top * (1 - fy) + bottom * fy) << shift;
        }
        return result;
    }
}
