package app.blush;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * The regions of one face, read from its 68 landmarks in dlib's order: jaw 0-16, brows 17-26,
 * nose 27-35, eyes 36-41 and 42-47 (image left, then image right), lips 48-59 outside and 60-67
 * inside.
 */
public class FaceRegions {
    public static final int LANDMARK_COUNT = 68;

    /** Left cheek outline, from the face edge inward: jaw, nostril, lower eye lid. */
    private static final int[] LEFT_CHEEK = {1, 2, 3, 31, 40, 41};
    /** The right cheek, mirrored point for point. */
    private static final int[] RIGHT_CHEEK = {15, 14, 13, 35, 47, 46};

    public final List<FaceLandmark> landmarks;
    public final Rect bounds;

    /**
     * @param faceRect left, top, right, bottom of the face
     * @throws IllegalArgumentException when fewer than 68 landmarks are given, that is when no
     *                                  face was found
     */
    public FaceRegions(List<FaceLandmark> landmarks, int[] faceRect) {
        // The list may be longer than 68 points; only indices 0-67 are read.
        if (landmarks == null || landmarks.size() < LANDMARK_COUNT) {
            throw new IllegalArgumentException("A face needs " + LANDMARK_COUNT + " landmarks, got "
                    + (landmarks == null ? 0 : landmarks.size()));
        }
        // The list is kept as given, not copied, and every getter indexes into it.
        this.landmarks = landmarks;
        // faceRect needs at least four entries.
        bounds = new Rect(faceRect[0], faceRect[1], faceRect[2], faceRect[3]);
    }

    public List<FaceLandmark> getLeftEyePoints() {
        // Six points in the order interpolateCurve expects: the corner, two upper points, the
        // other corner, two lower points.
        return range(36, 41);
    }

    public List<FaceLandmark> getRightEyePoints() {
        return range(42, 47);
    }

    /** The lips' outer outline, dlib 48-59. */
    public List<FaceLandmark> getOuterLipPoints() {
        return range(48, 59);
    }

    /** The lips' inner outline, the mouth opening, dlib 60-67. */
    public List<FaceLandmark> getInnerLipPoints() {
        return range(60, 67);
    }

    public List<FaceLandmark> getLeftPoints() {
        // The cheek polygon, to be closed by buildPath.
        return pick(LEFT_CHEEK);
    }

    public List<FaceLandmark> getRightPoints() {
        return pick(RIGHT_CHEEK);
    }

    /**
     * Both ends are included: range(36, 41) gives six points.
     */
    private List<FaceLandmark> range(int first, int last) {
        List<FaceLandmark> points = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            points.add(landmarks.get(i));
        }
        return points;
    }

    private List<FaceLandmark> pick(int[] indices) {
        List<FaceLandmark> points = new ArrayList<>();
        for (int i : indices) {
            points.add(landmarks.get(i));
        }
        return points;
    }
}
