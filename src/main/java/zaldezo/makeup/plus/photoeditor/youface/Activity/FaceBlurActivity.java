package zaldezo.makeup.plus.photoeditor.youface.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import listeners.FaceBlurBackClickListener;
import zaldezo.makeup.plus.photoeditor.youface.R;
import zaldezo.makeup.plus.photoeditor.youface.Utils.TextViewPlus;

/**
 * The whitening screen with a blurred copy of the photo under the brush in place of the whitened
 * one: Apply reveals the blur, Erase puts the original back, Zoom pans and zooms, Done answers
 * the editor's requestCodeBlur.
 */
public class FaceBlurActivity extends WhittenFaceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        doneResultCode = 400;
        super.onCreate(savedInstanceState);
        ((TextViewPlus) findViewById(R.id.txt_whittenEdit)).setText("Blur");
        backButton.setOnClickListener(new FaceBlurBackClickListener(this));
    }

    // The layer under the brush: a box blur whose radius follows the photo's size, so the
    // softening looks alike on small and large photos.
    @Override
    public Bitmap applyWhitening(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A 1200 x 900 photo gives 900 / 60 = 15, a 31-pixel window; small photos keep a radius of
        // at least 2.
        int radius = Math.max(2, Math.min(w, h) / 60);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] rows = new int[w * h];
        // A horizontal pass into rows, then a vertical pass back into pixels; together they
        // average a (2r+1)-square box.
        boxBlur(pixels, rows, w, h, 1, w, radius);
        boxBlur(rows, pixels, h, w, w, 1, radius);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    // Averages each pixel with the radius pixels either side along one direction (step apart),
    // for each of the lines (lineStep apart); edge pixels repeat past the border.
    public static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        int count = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // The first window for pixel 0: positions left of the line repeat its first pixel.
                int c = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                // Alpha uses >>> so the top byte is not sign-extended.
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // The channel sums stay small (255 * 31 at radius 15), so int is enough; the
                // division truncates.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
                // The window slides by one: the pixel leaving on the left is removed and the next
                // one on the right added, with both clamped to the line.
                int gone = in[start + Math.max(i - radius, 0) * step];
                int come = in[start + Math.min(i + radius + 1, length - 1) * step];
                a += (come >>> 24) - (gone >>> 24);
                r += ((come >> 16) & 0xff) - ((gone >> 16) & 0xff);
                g += ((come >> 8) & 0xff) - ((gone >> 8) & 0xff);
                b += (come & 0xff) - (gone & 0xff);
            }
        }
    }
}
