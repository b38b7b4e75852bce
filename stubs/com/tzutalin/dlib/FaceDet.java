package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for dlib's face landmark detector (its native library cannot load on the JVM). The
 * model file holds the 68-point mean face shape, one "x y" line a point as fractions of the face
 * box ('#' lines are comments). detect() takes the box of the skin-toned pixels as the face and
 * places the mean shape in it; with too few skin-toned pixels there is no face.
 */
public class FaceDet {
    /** Smallest share of the image that must be skin-toned to count as a face. */
    public static final float MIN_SKIN_SHARE = 0.02f;

    private final List<PointF> meanShape = new ArrayList<>();

    public FaceDet(String modelPath) {
        try (BufferedReader reader = new BufferedReader(new FileReader(modelPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] xy = line.split("\\s+");
                meanShape.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read the landmark model " + modelPath, e);
        }
    }

    public List<VisionDetRet> detect(Bitmap bitmap) {
        List<VisionDetRet> faces = new ArrayList<>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isSkin(pixels[y * width + x])) {
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (count < MIN_SKIN_SHARE * width * height) {
            return faces;
        }
        ArrayList<Point> landmarks = new ArrayList<>();
        for (PointF p : meanShape) {
            // Unlike dlib's landmark predictor, which fits the points to the face, this stretches
            // the same mean shape over the box.
            landmarks.add(new Point(Math.round(left + p.x * (right - left)),
                    Math.round(top + p.y * (bottom - top))));
        }
        faces.add(new VisionDetRet(left, top, right, bottom, landmarks));
        return faces;
    }

    /** The common YCbCr skin rule: Cb in 77..127 and Cr in 133..173, on an opaque pixel. */
    static boolean isSkin(int color) {
        if (Color.alpha(color) < 128) {
            return false;
        }
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }
}
