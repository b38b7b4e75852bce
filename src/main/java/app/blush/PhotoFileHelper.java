/*
 * Loads a photo file as a bitmap whose longer side has a given length, turned upright from its
 * EXIF orientation, and writes bitmaps to a fixed temp PNG. loadScaledBitmap reads the
 * orientation, measures the file, picks a power-of-two sample size, decodes, then scales and
 * rotates with one matrix. Each load overwrites maxSide, targetWidth, targetHeight and rotation,
 * which keep the latest load's values.
 */
package app.blush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoFileHelper {

    public int maxSide ;
    public int targetWidth ;
    public int targetHeight ;
    /**
     * Degrees passed to postRotate: 0 when the tag is missing, unreadable or anything other than
     * the three rotations.
     */
    public float rotation ;


    public PhotoFileHelper()  {

    }

    public Bitmap loadScaledBitmap(String path, int maxedge){
        maxSide = maxedge;
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        // A failed EXIF read only logs and keeps ORIENTATION_NORMAL, so the image still loads,
        // unrotated.
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        } catch (IOException e) {
            e.printStackTrace();
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        float width;
        float height;

        // Keeps the aspect ratio with the longer side equal to maxedge: a 4000 × 3000 file and
        // maxedge 1000 give 1000 × 750, while a square or portrait file sets the height to
        // maxedge. These sizes are before rotation.
        float ratio = (float) options.outWidth / options.outHeight;
        if (ratio > 1) {
            width = maxSide;
            height = width / ratio;
        } else {
            height = maxSide;
            width = height * ratio;
        }

        this.targetWidth = (int) width;
        this.targetHeight = (int) height;

        BitmapFactory.Options optionsBitmap = new BitmapFactory.Options();

        Bitmap bitmap = null;

        try {
            optionsBitmap.inJustDecodeBounds = true;
            try (FileInputStream boundsStream = new FileInputStream(path)) {
                BitmapFactory.decodeStream(boundsStream, null, optionsBitmap);
            }

            int sourceWidth = optionsBitmap.outWidth;
            int sourceHeight = optionsBitmap.outHeight;
            int targetWidth = this.targetWidth;
            int targetHeight = this.targetHeight;
            int scale = 1;

            // Halves while one more halving stays above the target width, so the decode is at
            // least as wide as the target: 4000 → 2000 stops because 1000 is not above 1000,
            // giving sample size 2.
            while (sourceWidth / 2 > targetWidth) {
                sourceWidth /= 2;
                sourceHeight /= 2;
                scale *= 2;
            }

            optionsBitmap.inJustDecodeBounds = false;
            optionsBitmap.inDither = false;
            optionsBitmap.inSampleSize = scale;
            // With inScaled off, screen density does not change the decoded size.
            optionsBitmap.inScaled = false;
            optionsBitmap.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap sampledSrcBitmap;
            try (FileInputStream stream = new FileInputStream(path)) {
                sampledSrcBitmap = BitmapFactory.decodeStream(stream, null, optionsBitmap);
            }
            // A file that is not an image decodes to null, and null is returned.
            if (sampledSrcBitmap == null) {
                return null;
            }

            Matrix matrix = new Matrix();
            // The matrix finishes the resize from the halved size, 1000 / 2000 = 0.5 on both axes
            // in the example. Rotation follows scaling, and createBitmap sizes its result to the
            // transformed rectangle, so a 90° turn of 1000 × 750 yields 750 × 1000.
            float scaleX = (float) targetWidth / sourceWidth;
            float scaleY = (float) targetHeight / sourceHeight;
            matrix.postScale(scaleX, scaleY);

            matrix.postRotate(this.rotation);

            bitmap = Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, true);
        }
        catch(IOException e) {
        }

        // An IOException from either stream is caught silently and leaves bitmap null.
        return bitmap;
    }

    public String saveTempPng(String tempDir, Bitmap bitmap){
        String path=null;
        File out = new File(tempDir);
        // Creates tempDir and any missing parents so createNewFile can succeed.
        out.mkdirs();

        try {
            // The name is joined to tempDir by plain concatenation, so tempDir needs a trailing
            // separator; an existing file is deleted so each call replaces it.
            path=tempDir+"temp.png";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            // write the bytes in file
            try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                outputStream.flush();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException other than FileNotFoundException the method returns null.
            path = null;
        }
        return path;
    }
}
