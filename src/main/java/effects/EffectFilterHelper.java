package effects;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's colour effects: each one sets its own colour matrix on an image view, so the same
 * call colours a thumbnail and the photo alike.
 */
public class EffectFilterHelper {

    /** Sepia. */
    public static void applyEffect1(ImageView view) {
        // Each row makes one output channel from the input R, G, B, A plus an offset on the 0-255
        // scale. Sepia rows sum above 1, so white clips: red is 1.351 * 255, held at 255.
        apply(view, new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Black and white. */
    public static void applyEffect2(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        // setColorFilter replaces any earlier effect; the effects never stack.
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /** Warm: more red, less blue. */
    public static void applyEffect4(ImageView view) {
        apply(view, scale(1.2f, 1.05f, 0.8f, 0));
    }

    /** Cool: less red, more blue. */
    public static void applyEffect5(ImageView view) {
        apply(view, scale(0.85f, 1.0f, 1.25f, 0));
    }

    /** Negative. */
    public static void applyEffect6(ImageView view) {
        // Each channel becomes 255 - c: 0 becomes 255, and 200 becomes 55.
        apply(view, new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0});
    }

    /** Vivid: saturation doubled. */
    public static void applyEffect7(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(2);
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /** Faded: half the saturation, lifted blacks. */
    public static void applyEffect9(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.5f);
        // postConcat applies this after the desaturation: c becomes 0.85c + 30, so black becomes
        // 30 and white about 247.
        matrix.postConcat(new ColorMatrix(scale(0.85f, 0.85f, 0.85f, 30)));
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /** Bright. */
    public static void applyEffect14(ImageView view) {
        // Each channel gains 40, so 220 and above clip to 255.
        apply(view, scale(1, 1, 1, 40));
    }

    /** Dark. */
    public static void applyEffect15(ImageView view) {
        apply(view, scale(0.7f, 0.7f, 0.7f, 0));
    }

    /** High contrast. */
    public static void applyEffect16(ImageView view) {
        // Contrast pivots on 128: 1.5 * 128 - 64 is 128, and 64 drops to 32.
        apply(view, scale(1.5f, 1.5f, 1.5f, -64));
    }

    /** Rose tint. */
    public static void applyEffect17(ImageView view) {
        apply(view, scale(1.1f, 0.9f, 1.0f, 15));
    }

    /** Green tint. */
    public static void applyEffect18(ImageView view) {
        apply(view, scale(0.9f, 1.15f, 0.9f, 0));
    }

    /** Red and blue swapped. */
    public static void applyEffect19(ImageView view) {
        apply(view, new float[]{
                0, 0, 1, 0, 0,
                0, 1, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Golden: warm and bright. */
    public static void applyEffect20(ImageView view) {
        apply(view, scale(1.15f, 1.1f, 0.7f, 20));
    }

    /** Cyanotype: blue monochrome. */
    public static void applyEffect21(ImageView view) {
        // Each output weighs the same luminance-like mix at a different strength; blue also gains
        // 40.
        apply(view, new float[]{
                0.1f, 0.2f, 0.05f, 0, 0,
                0.2f, 0.4f, 0.1f, 0, 0,
                0.3f, 0.6f, 0.15f, 0, 40,
                0, 0, 0, 1, 0});
    }

    /** Purple tint. */
    public static void applyEffect22(ImageView view) {
        apply(view, scale(1.1f, 0.8f, 1.2f, 0));
    }

    private static void apply(ImageView view, float[] matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /** Scales each colour channel and adds offset to all three. */
    private static float[] scale(float red, float green, float blue, float offset) {
        // offset is on the 0-255 scale; the alpha row leaves alpha unchanged.
        return new float[]{
                red, 0, 0, 0, offset,
                0, green, 0, 0, offset,
                0, 0, blue, 0, offset,
                0, 0, 0, 1, 0};
    }
}
