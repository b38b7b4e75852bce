package app.blush;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One landmark of a detected face: its point in bitmap pixels and its index in the detector's
 * 68-point order.
 */
public class FaceLandmark {
    public PointF point;
    public int index;

    public FaceLandmark(PointF point, int index) {
        this.point = point;
        this.index = index;
    }

    /**
     * Smooths an outline with the given number of corner-cutting passes, then resamples it to
     * count evenly spaced points. The outline is a closed loop unless open is true.
     */
    public static List<FaceLandmark> interpolate(List<FaceLandmark> points, int passes, int count, boolean open) {
        List<PointF> curve = new ArrayList<>();
        for (FaceLandmark landmark : points) {
            curve.add(new PointF(landmark.point.x, landmark.point.y));
        }
        // A curve of two points or fewer is not cut. Each pass doubles the point count: n becomes
        // 2n, whether open or closed.
        for (int pass = 0; pass < passes && curve.size() > 2; pass++) {
            List<PointF> cut = new ArrayList<>();
            int segments = open ? curve.size() - 1 : curve.size();
            if (open) {
                // An open curve keeps its two end points fixed, so it still starts and ends where
                // it did.
                cut.add(curve.get(0));
            }
            for (int i = 0; i < segments; i++) {
                PointF a = curve.get(i);
                // The modulo wraps a closed loop's last segment back to the first point.
                PointF b = curve.get((i + 1) % curve.size());
                cut.add(new PointF(a.x * 0.75f + b.x * 0.25f, a.y * 0.75f + b.y * 0.25f));
                cut.add(new PointF(a.x * 0.25f + b.x * 0.75f, a.y * 0.25f + b.y * 0.75f));
            }
            if (open) {
                cut.add(curve.get(curve.size() - 1));
            }
            curve = cut;
        }
        return resample(curve, count, open);
    }

    /**
     * The lower lid of a six-point eye outline (dlib order: outer corner, two upper points, inner
     * corner, two lower points), as an open curve from the inner corner to the outer one, smoothed
     * and resampled as interpolate does.
     */
    public static List<FaceLandmark> interpolateCurve(List<FaceLandmark> points, int passes, int count) {
        List<FaceLandmark> lowerLid = new ArrayList<>();
        // For six points this takes 3, 4, 5 and then 0 (6 % 6): the inner corner, the lower
        // points, then the outer corner.
        for (int i = 3; i <= points.size(); i++) {
            lowerLid.add(points.get(i % points.size()));
        }
        return interpolate(lowerLid, passes, count, true);
    }

    private static List<FaceLandmark> resample(List<PointF> curve, int count, boolean open) {
        List<FaceLandmark> result = new ArrayList<>();
        // With an empty curve or fewer than two wanted points, the points come back as they are,
        // renumbered from 0.
        if (curve.isEmpty() || count < 2) {
            for (PointF p : curve) {
                result.add(new FaceLandmark(p, result.size()));
            }
            return result;
        }
        int segments = open ? curve.size() - 1 : curve.size();
        // lengths[i] is the distance along the curve up to point i; lengths[0] is 0.
        float[] lengths = new float[segments + 1];
        for (int i = 0; i < segments; i++) {
            PointF a = curve.get(i);
            PointF b = curve.get((i + 1) % curve.size());
            lengths[i + 1] = lengths[i] + (float) Math.hypot(b.x - a.x, b.y - a.y);
        }
        float total = lengths[segments];
        // An open curve keeps both ends; a closed one spreads count points around the loop.
        float step = total / (open ? count - 1 : count);
        int segment = 0;
        for (int i = 0; i < count; i++) {
            // The cap stops float rounding on the last step from landing past the end.
            float at = Math.min(i * step, total);
            // at only grows, so segment only moves forward; the bound keeps it on a real segment.
            while (segment < segments - 1 && lengths[segment + 1] < at) {
                segment++;
            }
            PointF a = curve.get(segment);
            PointF b = curve.get((segment + 1) % curve.size());
            float length = lengths[segment + 1] - lengths[segment];
            // A zero-length segment, from repeated points, takes its start point instead of
            // dividing by zero.
            float t = length == 0 ? 0 : (at - lengths[segment]) / length;
            result.add(new FaceLandmark(new PointF(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t), i));
        }
        return result;
    }
}
