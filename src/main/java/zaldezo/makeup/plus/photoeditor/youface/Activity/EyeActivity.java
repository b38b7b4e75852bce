/*
 * Runs the eye retouch screen: it decodes the image named by the imagePath extra, shows it in a
 * BlushView, takes eye outlines from face data that FaceEditorActivity leaves in static fields,
 * and applies one of four eye effects picked from a mode bar, with a seek bar setting the
 * strength. Each effect is an AsyncTask that first redraws the editor's brush canvas from
 * maskSourceBitmap and then draws the effect, so a new slider value recomputes the result instead
 * of adding to the last one. FaceLoadTask, started from onCreate, builds in its onPostExecute the
 * paths, bounds and layer bitmaps the effect tasks read, guarding each part with a flag on the
 * editor. doneBtn saves the current result and decodes it back as the new maskSourceBitmap,
 * closebtn drops it, and doneFinal saves and returns the file's Uri to the caller. When a shared
 * interstitial held in SplashScreen is loaded, the colour and brighten buttons, and doneBtn on its
 * schedule, show it and do their work in its onAdClosed callback.
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zaldezo.makeup.plus.photoeditor.youface.R;

import util.AdHelper;

import common.AdBannerHelper;

import app.blush.BlushView;
import blush.ColorAdapter;
import app.blush.EditUtils;
import app.blush.FaceLandmark;
import app.blush.FaceRegions;
import app.blush.GestureTapListener;

import listeners.EyeNotFoundRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ads.AdEventListener;
import ads.AdLoader;

/**
 * Holds the editor view, the tool bar widgets and the effect settings. The inner tasks read
 * progress, colorIndex, sizeDivisor and alphaScale from this instance when doInBackground runs,
 * not when the task is created.
 */
public class EyeActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    public BlushView editor;
    public LinearLayout beautyLayout;
    public boolean busy;
    /**
     * True from FaceLoadTask.onPreExecute until that task's onPostExecute clears it.
     */
    public boolean loading;
    public int defaultMode;
    public int startMode;
    public Context context;
    public int modeCount;
    public String savedPath;
    /**
     * Turns the slider value into a paint alpha in ColorApplyTask: the slider maximum of 35 times
     * 5 gives 175 of 255.
     */
    public int alphaScale;
    public ImageView beforeAfterView;
    public Bitmap sourceBitmap;
    public LinearLayout doneFinalLayout;
    public ColorAdapter colorAdapter;
    public RecyclerView recyclerView;
    public ImageView colorIcon, enlargeIcon, brightenIcon, bagIcon;
    public int activeColor, deactiveColor;
    public TextView bagLabel, brightenLabel, enlargeLabel, colorLabel;
    public Animation rightInAnim;
    public LinearLayout backLayout;
    public LinearLayout eyeModesLayout, bottomLayout, doneLayout, closeLayout;
    public Animation slideUpAnim;
    public SeekBar scale;

    /**
     * Used in three ways: it halves brushSize to centre the lens square on an eye, it sets how far
     * the face box grows upward (height / 2), and it doubles the strength passed to
     * EditUtils.brightenEye.
     */
    public int sizeDivisor;

    /**
     * Passed to setResult when doneFinal has written the photo.
     */
    public int resultCode = 100;

    /**
     * Assigned only in the colour tool's after-ad path.
     */
    public BlushView.ToolMode editMode;

    /**
     * colorIndex indexes EditUtils.eyeColors, progress mirrors the seek bar, which is capped at
     * maxProgress, and stepCounter counts doneBtn confirmations for the interstitial schedule.
     */
    public int mode, colorIndex, maxProgress, progress, stepCounter;
    public Context selfContext;

    /**
     * Left, top, right and bottom of the largest detected face, clamped to sourceBitmap by
     * FaceLoadTask.
     */
    public int[] faceRect;
    /**
     * Replaced in FaceLoadTask by the list held in FaceEditorActivity.faceLandmarks. The
     * assignment shares that list and does not copy it.
     */
    public List<FaceLandmark> faces;

    /**
     * Runs before onCreate, so these values are in place when onCreate sets up the seek bar: a
     * maximum of 35, a start at 23, no tool selected (mode 0) and colour index 0.
     */
    public EyeActivity() {
        // defaultMode is still 0 at this point
        startMode = defaultMode;
        modeCount = 3;
        alphaScale = 5;
        defaultMode = 1;
        sizeDivisor = 2;
        maxProgress = 35;
        colorIndex = 0;
        selfContext = this;
        progress = 23;
        faces = new ArrayList<>();
        mode = 0;
        stepCounter = 0;
    }

    /**
     * Marks the brighten button as selected by tinting its icon and label with activeColor and the
     * other three buttons with deactiveColor. Both eyeBrightLayout paths in onClick call it.
     */
    public final void highlightBrighten() {
        colorIcon.setColorFilter(deactiveColor);
        colorLabel.setTextColor(deactiveColor);
        enlargeIcon.setColorFilter(deactiveColor);
        enlargeLabel.setTextColor(deactiveColor);
        brightenIcon.setColorFilter(activeColor);
        brightenLabel.setTextColor(activeColor);
        bagIcon.setColorFilter(deactiveColor);
        bagLabel.setTextColor(deactiveColor);
    }

    /**
     * Same as highlightBrighten for the colour button. The enlarge and bag branches of onClick
     * repeat this pattern inline.
     */
    public final void highlightColor() {
        colorIcon.setColorFilter(activeColor);
        colorLabel.setTextColor(activeColor);
        enlargeIcon.setColorFilter(deactiveColor);
        enlargeLabel.setTextColor(deactiveColor);
        brightenIcon.setColorFilter(deactiveColor);
        brightenLabel.setTextColor(deactiveColor);
        bagIcon.setColorFilter(deactiveColor);
        bagLabel.setTextColor(deactiveColor);
    }

    /**
     * Runs while mode is 2, which the eyeEnlargeLayout button sets. On a worker thread it rebuilds
     * the brush canvas from the base and applies EditUtils.enlargeEye to each eye region, then
     * commits the result on the UI thread.
     */
    public class BrightenApplyTask extends AsyncTask<Void, Void, Void> {
        public BlushView editor;

        public BrightenApplyTask(BlushView editor) {
            this.editor = editor;
        }

        @Override
        public Void doInBackground(Void... params) {
            // The strength is the raw slider value, 0 to 35, stored in editor.lastAction, which
            // both enlargeEye calls below receive.
            editor.lastAction = progress;

            // Starting from the committed base on every run means that moving the slider replaces
            // the previous output rather than stacking on it.
            editor.brushCanvas.drawBitmap(editor.maskSourceBitmap, 0, 0, null);

            // frameRect and gridRect are set once by FaceLoadTask.onPostExecute from
            // EditUtils.enlargeRegion. An eye whose rect is empty is skipped.
            if (!editor.frameRect.isEmpty()) {
                EditUtils.enlargeEye(editor.brushCanvas, editor.brushBitmap, editor.touchPoints, editor.frameRect, editor.lastAction, editor.bitmapPaint);
            }

            if (!editor.gridRect.isEmpty()) {
                // The second eye uses strokePoints, the list FaceLoadTask fills from
                // getRightEyePoints, with its own gridRect.
                EditUtils.enlargeEye(editor.brushCanvas, editor.brushBitmap, editor.strokePoints, editor.gridRect, editor.lastAction, editor.bitmapPaint);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            editor.commit();
            editor.invalidate();
        }
    }

    /**
     * Runs while mode is 3, which the eyeBrightLayout button sets. It applies
     * EditUtils.brightenEye to each eye through the paths and padded bounds that FaceLoadTask's
     * hasMaskRight step built.
     */
    public class EnlargeApplyTask extends AsyncTask<Void, Void, Void> {
        public BlushView editor;

        public EnlargeApplyTask(BlushView editor) {
            this.editor = editor;
        }

        @Override
        public Void doInBackground(Void... params) {
            editor.lastAction = progress;

            editor.brushCanvas.drawBitmap(editor.maskSourceBitmap, 0, 0, null);

            // leftCheekPath has been offset into cropRect's local coordinates, so the two must
            // come from the same setup step. The strength is lastAction * sizeDivisor: slider 15
            // gives 30 and slider 35 gives 70.
            if (editor.leftCheekPath != null) EditUtils.brightenEye(
                    editor.brushCanvas,
                    editor.tempCanvas,
                    editor.maskSourceBitmap,
                    editor.leftCheekPath,
                    editor.cropRect,
                    editor.fillPaint,
                    editor.outlinePaint,
                    editor.bitmapPaint,
                    editor.lastAction * sizeDivisor);

            // The second eye uses rightPath with dirtyRect, both built in that same step. Either
            // eye is skipped while its path is null.
            if (editor.rightPath != null) EditUtils.brightenEye(
                    editor.brushCanvas,
                    editor.tempCanvas,
                    editor.maskSourceBitmap,
                    editor.rightPath,
                    editor.dirtyRect,
                    editor.fillPaint,
                    editor.outlinePaint,
                    editor.bitmapPaint,
                    editor.lastAction * sizeDivisor);

            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            editor.commit();
            editor.invalidate();
        }
    }

    /**
     * Runs while mode is 4. For each eye it calls EditUtils.smoothBags with that eye's outline
     * path and the layer prepared for it, then draws the returned bitmap at the top-left of that
     * eye's bounds.
     */
    public class BagApplyTask extends AsyncTask<Void, Void, Void> {
        public BlushView editor;

        public BagApplyTask(BlushView editor) {
            this.editor = editor;
        }

        @Override
        public Void doInBackground(Void... params) {
            editor.brushCanvas.drawBitmap(editor.maskSourceBitmap, 0, 0, null);

            // progress is passed here directly, not through editor.lastAction. shadowLayer and
            // innerPath come from FaceLoadTask's initialized step, where innerPath was moved into
            // maskRect's local coordinates.
            Bitmap tmp = EditUtils.smoothBags(
                    editor.tempCanvas,
                    editor.shadowLayer,
                    editor.innerPath,
                    editor.fillPaint,
                    editor.outlinePaint,
                    progress);

            Bitmap tmp2;

            // The second eye is processed only when the first call returned a bitmap that is
            // neither null nor recycled. Otherwise the brush canvas keeps only the base.
            if (tmp != null && !tmp.isRecycled()) {
                editor.brushCanvas.drawBitmap(tmp, editor.maskRect.left, editor.maskRect.top, null);

                tmp2 = EditUtils.smoothBags(
                        editor.tempCanvas,
                        editor.selectionLayer,
                        editor.rightInnerPath,
                        editor.fillPaint,
                        editor.outlinePaint,
                        progress);

                if (tmp2 != null && !tmp2.isRecycled()) {
                    editor.brushCanvas.drawBitmap(tmp2, editor.rightBounds.left, editor.rightBounds.top, null);
                    // tmp2 is recycled right after drawing, since the draw has already copied its
                    // pixels onto brushCanvas.
                    tmp2.recycle();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            editor.commit();
            editor.invalidate();
        }
    }

    /**
     * Runs while mode is 1, and also when a colour is tapped in that mode. It recolours the lens
     * mask pixels, blends them over the lens texture, cuts the result to each eye outline and
     * draws it onto the brush canvas with an alpha taken from the slider.
     */
    public class ColorApplyTask extends AsyncTask<Void, Void, Void> {
        public BlushView editor;

        public ColorApplyTask(BlushView editor) {
            this.editor = editor;
        }

        @Override
        public Void doInBackground(Void... params) {
            editor.brushCanvas.drawBitmap(editor.maskSourceBitmap, 0, 0, null);

            // When leftPixels is null, the task does nothing beyond the base redraw above.
            // FaceLoadTask fills leftPixels only when both eye lists have points.
            int[] pixels = editor.leftPixels;
            if (pixels != null) {
                // Tint every non-transparent pixel of the lens mask with the chosen color
                int color = EditUtils.eyeColors[colorIndex];
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                for (int i = 0; i < pixels.length; i++) {
                    if (pixels[i] != 0) {
                        // Each pixel keeps its own alpha and only its RGB is replaced. A
                        // half-transparent white mask pixel with a red choice becomes
                        // half-transparent red, and fully zero pixels stay transparent. The array
                        // is the editor's own, so the change is made in place.
                        pixels[i] = Color.argb(Color.alpha(pixels[i]), red, green, blue);
                    }
                }
                // Writes the tinted array back with a stride equal to the layer width, the same
                // layout FaceLoadTask used when it read the pixels.
                editor.leftLayer.setPixels(editor.leftPixels, 0, editor.leftLayer.getWidth(), 0, 0, editor.leftLayer.getWidth(), editor.leftLayer.getHeight());

                if (editor.maskLayer != null && !editor.maskLayer.isRecycled()) {
                    // The tint is blended over a copy of the lens, so every run starts from the
                    // plain lens texture.
                    Bitmap lens = editor.maskLayer.copy(Bitmap.Config.ARGB_8888, true);
                    editor.maskCanvas = new Canvas(lens);
                    Paint overlayPaint = new Paint();
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));

                    if (editor.leftLayer != null && !editor.leftLayer.isRecycled()) {
                        // The OVERLAY mode blends the tinted mask onto the lens copy. The result
                        // is drawn into both eyes below.
                        editor.maskCanvas.drawBitmap(editor.leftLayer, 0, 0, overlayPaint);

                        if (editor.blushLayer != null && !editor.blushLayer.isRecycled()) {
                            // blushLayer has clipRect's size, so copying clipRect of
                            // maskSourceBitmap into it at 0,0 gives a local patch of the first eye
                            // area.
                            Canvas canvas = new Canvas(editor.blushLayer);
                            canvas.drawBitmap(editor.maskSourceBitmap, editor.clipRect,
                                    new Rect(0, 0, editor.clipRect.width(), editor.clipRect.height()), null);

                            if (editor.touchPoints != null && editor.touchPoints.size() != 0) {
                                // Clear everything outside the first eye outline, in a path of
                                // its own: editor.leftCheekPath holds the brighten outline.
                                Path leftEyePath = EditUtils.buildPath(editor.touchPoints);
                                // The offset moves the outline into the same local coordinates as
                                // the patch. Without it the erase would miss the eye whenever
                                // clipRect does not start at 0,0.
                                leftEyePath.offset(-editor.clipRect.left, -editor.clipRect.top);
                                leftEyePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                Paint clearPaint = new Paint();
                                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                canvas.drawPath(leftEyePath, clearPaint);
                                Paint srcInPaint = new Paint();
                                // SRC_IN keeps the lens only where the patch still has pixels, so
                                // once the outside has been cleared the lens shows inside the eye
                                // outline alone.
                                srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                                if (editor.maskLayer != null && !editor.maskLayer.isRecycled()) {
                                    Point leftCenter = editor.leftCenter;
                                    if (leftCenter != null) {
                                        // This centres the brushSize-square lens on leftCenter in
                                        // patch coordinates. With centre (100,80), brushSize 60
                                        // and clip origin (60,50), half is 30 and the lens is
                                        // drawn at (10,0).
                                        int half = EyeActivity.this.editor.brushSize / sizeDivisor;
                                        canvas.drawBitmap(lens, leftCenter.x - half - editor.clipRect.left,
                                                leftCenter.y - half - editor.clipRect.top, srcInPaint);
                                        // The canvas is reset again before the patch is drawn, so
                                        // the brush canvas ends up holding the base plus the
                                        // tinted eyes only.
                                        editor.brushCanvas.drawBitmap(editor.maskSourceBitmap, 0, 0, null);
                                        Paint alphaPaint = new Paint();
                                        editor.lastAction = progress;
                                        // The alpha is progress * alphaScale: 15 gives 75 and the
                                        // slider maximum of 35 gives 175 of 255. A 2-pixel normal
                                        // blur mask filter is set on the same paint.
                                        alphaPaint.setAlpha(editor.lastAction * alphaScale);
                                        alphaPaint.setMaskFilter(new BlurMaskFilter(2.0f, BlurMaskFilter.Blur.NORMAL));

                                        if (editor.blushLayer != null && !editor.blushLayer.isRecycled()) {
                                            // The patch goes back at clipRect's top-left, which
                                            // undoes the offset used when it was cut out.
                                            editor.brushCanvas.drawBitmap(editor.blushLayer, editor.clipRect.left, editor.clipRect.top, alphaPaint);

                                            if (editor.previewLayer != null && !editor.previewLayer.isRecycled()) {
                                                Canvas rightCanvas = new Canvas(editor.previewLayer);
                                                // previewLayer plays the same role for the second
                                                // eye. It is sized to leftBounds, which FaceLoadTask
                                                // derives from rightCenter and innerBounds.
                                                rightCanvas.drawBitmap(editor.maskSourceBitmap, editor.leftBounds,
                                                        new Rect(0, 0, editor.leftBounds.width(), editor.leftBounds.height()), null);

                                                if (editor.strokePoints != null && editor.strokePoints.size() != 0) {
                                                    // Same for the second eye
                                                    Path rightEyePath = EditUtils.buildPath(editor.strokePoints);
                                                    rightEyePath.offset(-editor.leftBounds.left, -editor.leftBounds.top);
                                                    rightEyePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                                    rightCanvas.drawPath(rightEyePath, clearPaint);

                                                    if (editor.maskLayer != null && !editor.maskLayer.isRecycled()) {
                                                        Point rightCenter = editor.rightCenter;
                                                        if (rightCenter != null) {
                                                            // Same centring as the first eye, measured against
                                                            // leftBounds' origin.
                                                            int rightHalf = EyeActivity.this.editor.brushSize / sizeDivisor;
                                                            rightCanvas.drawBitmap(lens, rightCenter.x - rightHalf - editor.leftBounds.left,
                                                                    rightCenter.y - rightHalf - editor.leftBounds.top, srcInPaint);

                                                            if (editor.previewLayer != null && !editor.previewLayer.isRecycled()) {
                                                                // Drawn with the same alphaPaint, so both eyes share
                                                                // one opacity.
                                                                editor.brushCanvas.drawBitmap(editor.previewLayer, editor.leftBounds.left,
                                                                        editor.leftBounds.top, alphaPaint);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            editor.commit();
            editor.invalidate();
        }
    }

    /**
     * Picks the largest face from FaceEditorActivity's static results and fills the editor's eye
     * landmark lists in the background. Then, on the UI thread, it prepares the paths, bounds and
     * bitmaps that the four effect tasks read. onCreate starts it once.
     */
    public class FaceLoadTask extends AsyncTask<Void, Void, Boolean> {
        public BlushView editor;
        public EyeActivity activity = EyeActivity.this;

        public FaceLoadTask(BlushView editor, boolean loadFaces) {
            this.editor = editor;
        }

        @Override
        public void onPreExecute() {
            // loading stays true until onPostExecute.
            loading = true;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // Both inputs are static fields. faceBounds is read as groups of four ints: left,
                // top, right, bottom.
                faces = FaceEditorActivity.faceLandmarks;
                int[] temp = FaceEditorActivity.faceBounds;

                faceRect = new int[4];
                int indx = 0, maxSize = 0;

                // Keep the largest detected face
                for (int i = 0; i < temp.length / 4; i++) {
                    // The area is (right - left) * (bottom - top), and only a strictly larger area
                    // wins, so a tie keeps the earlier face. Bounds 10,20,110,140 followed by
                    // 0,0,50,50 give areas 12000 and 2500, so the first face is kept. With no
                    // groups, faceRect stays at zeros.
                    indx = i * 4;
                    int width = temp[indx + 2] - temp[indx];
                    int height = temp[indx + 3] - temp[indx + 1];
                    int currentSize = width * height;
                    if (currentSize > maxSize) {
                        maxSize = currentSize;
                        // Left and top are clamped at 0, and right and bottom at the bitmap's
                        // width and height.
                        faceRect[0] = Math.max(0, temp[indx]);
                        faceRect[1] = Math.max(0, temp[indx + 1]);
                        faceRect[2] = Math.min(temp[indx + 2], sourceBitmap.getWidth());
                        faceRect[3] = Math.min(temp[indx + 3], sourceBitmap.getHeight());
                    }
                }

                editor.targetSet = new FaceRegions(faces, faceRect);
                // The eye points are appended with addAll. touchPoints then feeds the first-eye
                // paths and strokePoints the second-eye paths in all the tasks.
                editor.touchPoints.addAll(editor.targetSet.getLeftEyePoints());
                editor.strokePoints.addAll(editor.targetSet.getRightEyePoints());

                editor.faceRect = editor.targetSet.bounds;

                // sourceRect is the same Rect object as editor.faceRect and faceRegions.bounds,
                // so these edits widen those too. Each edge is clamped to the bitmap.
                Rect sourceRect = editor.faceRect;
                // Each later edge sees the edges already moved. Left 100, right 260, top 100 and
                // bottom 300 become left 80 (160/8 = 20), top 0 (200/2), right 282 (width now 180,
                // /8 = 22) and bottom 337 (height now 300, /8 = 37), before clamping.
                sourceRect.left = Math.max(0, sourceRect.left - sourceRect.width() / 8);
                sourceRect.top = Math.max(0, sourceRect.top - (sourceRect.height() / sizeDivisor));
                sourceRect.right = Math.max(0, Math.min(sourceBitmap.getWidth(), sourceRect.right + sourceRect.width() / 8));
                sourceRect.bottom = Math.max(0, Math.min(sourceBitmap.getHeight(), sourceRect.bottom + sourceRect.height() / 8));

            }

            catch (Exception e) {
                // Any exception here, such as a null static array, posts EyeNotFoundRunnable with
                // this task on the UI thread.
                runOnUiThread(new EyeNotFoundRunnable(this));
            }

            // true is returned on both paths, so onPostExecute runs its setup even after an
            // exception.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Each block below checks a flag on the editor and sets it, so a block is skipped once
            // its flag is set. Their order matters: later blocks overwrite leftCheekPath,
            // rightPath and fillPaint's colour, which earlier ones set.
            if (result) {
                busy = true;
                loading = false;
                busy = false;

                // This block is skipped when either eye list is empty. touched then stays false
                // and the colour layers are not built.
                if (!editor.touched && editor.touchPoints != null && editor.touchPoints.size() != 0 &&
                        editor.strokePoints != null && editor.strokePoints.size() != 0) {
                    editor.leftCheekPath = EditUtils.buildPath(editor.touchPoints);
                    editor.rightPath = EditUtils.buildPath(editor.strokePoints);
                    editor.destRect = EditUtils.boundsOf(editor.leftCheekPath, editor.maskSourceBitmap);
                    editor.innerBounds = EditUtils.boundsOf(editor.rightPath, editor.maskSourceBitmap);

                    if (editor.ready) {
                        editor.ready = false;
                        // brushSize is 1.5 times the height of the first eye's outline bounds, so
                        // 40 gives 60. It is set only while editor.ready is true, and it sizes
                        // both lens bitmaps.
                        editor.brushSize = (int) (editor.destRect.height() * 1.5f);
                    }

                    // A centre that is already set is kept. Otherwise the centre of the outline
                    // bounds is used.
                    if (editor.leftCenter == null && editor.destRect != null) {
                        editor.leftCenter = new Point(editor.destRect.centerX(), editor.destRect.centerY());
                    }

                    // clipRect is the union of the first eye's bounds and the brushSize square
                    // around leftCenter, so the lens fits inside the patch. Bounds 60,60,140,100
                    // with centre (100,80) and brushSize 60 give 60,50,140,110.
                    editor.clipRect = new Rect();
                    editor.clipRect.left = editor.destRect.left > editor.leftCenter.x - editor.brushSize / 2 ? editor.leftCenter.x - editor.brushSize / 2 : editor.destRect.left;
                    editor.clipRect.top = editor.destRect.top > editor.leftCenter.y - editor.brushSize / 2 ? editor.leftCenter.y - editor.brushSize / 2 : editor.destRect.top;
                    editor.clipRect.right = editor.destRect.right <= editor.leftCenter.x + editor.brushSize / 2 ? editor.leftCenter.x + editor.brushSize / 2 : editor.destRect.right;
                    editor.clipRect.bottom = editor.destRect.bottom <= editor.leftCenter.y + editor.brushSize / 2 ? editor.leftCenter.y + editor.brushSize / 2 : editor.destRect.bottom;

                    if (editor.rightCenter == null && editor.innerBounds != null) {
                        editor.rightCenter = new Point(editor.innerBounds.centerX(), editor.innerBounds.centerY());
                    }

                    // leftBounds is the same union for the second eye, built from innerBounds and
                    // rightCenter. ColorApplyTask uses it as the second eye's patch area.
                    editor.leftBounds = new Rect();
                    editor.leftBounds.left = editor.innerBounds.left > editor.rightCenter.x - editor.brushSize / 2 ? editor.rightCenter.x - editor.brushSize / 2 : editor.innerBounds.left;
                    editor.leftBounds.top = editor.innerBounds.top > editor.rightCenter.y - editor.brushSize / 2 ? editor.rightCenter.y - editor.brushSize / 2 : editor.innerBounds.top;
                    editor.leftBounds.right = editor.innerBounds.right <= editor.rightCenter.x + editor.brushSize / 2 ? editor.rightCenter.x + editor.brushSize / 2 : editor.innerBounds.right;
                    editor.leftBounds.bottom = editor.innerBounds.bottom <= editor.rightCenter.y + editor.brushSize / 2 ? editor.rightCenter.y + editor.brushSize / 2 : editor.innerBounds.bottom;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;

                    // Release leftLayer
                    if (editor.leftLayer != null && !editor.leftLayer.isRecycled()) editor.leftLayer.recycle();

                    editor.leftLayer = BitmapFactory.decodeResource(editor.context.getResources(), R.drawable.eyelensmask, options);
                    // The lens mask is scaled to a brushSize square without filtering, and the
                    // scaled bitmap replaces the decoded one in the field.
                    editor.leftLayer = Bitmap.createScaledBitmap(editor.leftLayer, editor.brushSize, editor.brushSize, false);
                    // leftPixels caches the scaled mask, so ColorApplyTask can tint it without
                    // reading the bitmap back.
                    editor.leftPixels = new int[editor.leftLayer.getWidth() * editor.leftLayer.getHeight()];
                    editor.leftLayer.getPixels(editor.leftPixels, 0, editor.leftLayer.getWidth(), 0, 0, editor.leftLayer.getWidth(), editor.leftLayer.getHeight());

                    // Release maskLayer
                    if (editor.maskLayer != null && !editor.leftLayer.isRecycled()) editor.maskLayer.recycle();

                    editor.maskLayer = BitmapFactory.decodeResource(editor.context.getResources(), R.drawable.eye_lens, options);
                    // The lens texture gets the same square size, so the mask and texture line up
                    // pixel for pixel in ColorApplyTask's overlay.
                    editor.maskLayer = Bitmap.createScaledBitmap(editor.maskLayer, editor.brushSize, editor.brushSize, false);

                    // Release blushLayer
                    if (editor.blushLayer != null && !editor.blushLayer.isRecycled()) editor.blushLayer.recycle();

                    // blushLayer and previewLayer are the per-eye patch buffers that
                    // ColorApplyTask draws into. They are sized to clipRect and leftBounds.
                    editor.blushLayer = Bitmap.createBitmap(editor.clipRect.width(), editor.clipRect.height(), Bitmap.Config.ARGB_8888);

                    // Release previewLayer
                    if (editor.previewLayer != null && !editor.previewLayer.isRecycled()) editor.previewLayer.recycle();

                    editor.previewLayer = Bitmap.createBitmap(editor.leftBounds.width(), editor.leftBounds.height(), Bitmap.Config.ARGB_8888);

                    // Set only after all four colour layers exist, so a later run keeps them.
                    editor.touched = true;
                }

                if (!editor.dirty) {
                    // These are the regions BrightenApplyTask hands to enlargeEye. Each is
                    // computed by EditUtils.enlargeRegion from one eye's points and the editor's
                    // historyPoints.
                    editor.frameRect = EditUtils.enlargeRegion(editor.touchPoints, editor.historyPoints, editor.sourceBitmap);
                    editor.gridRect = EditUtils.enlargeRegion(editor.strokePoints, editor.historyPoints, editor.sourceBitmap);
                    editor.dirty = true;
                }

                if (!editor.hasMaskRight) {
                    // Setup for EnlargeApplyTask. Outlines built from FaceLandmark.interpolate get
                    // bounds padded by 5 and are moved into those bounds' local coordinates. This
                    // replaces the leftCheekPath and rightPath built above.
                    editor.hasMaskRight = true;
                    editor.outlinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    editor.fillPaint.setColor(Color.WHITE);
                    editor.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    editor.fillPaint.setAntiAlias(true);

                    if (editor.touchPoints != null && editor.touchPoints.size() != 0) {
                        editor.leftCheekPath = EditUtils.buildPath(FaceLandmark.interpolate(editor.touchPoints, 2, 20, false));
                        editor.cropRect = EditUtils.paddedBoundsOf(editor.leftCheekPath, editor.maskSourceBitmap, 5);
                        // The offset comes after paddedBoundsOf, which needs the path in image
                        // coordinates to find the bounds.
                        editor.leftCheekPath.offset(-editor.cropRect.left, -editor.cropRect.top);

                        if (editor.strokePoints != null && editor.strokePoints.size() != 0) {
                            editor.rightPath = EditUtils.buildPath(FaceLandmark.interpolate(editor.strokePoints, 2, 20, false));
                            editor.dirtyRect = EditUtils.paddedBoundsOf(editor.rightPath, editor.maskSourceBitmap, 5);
                            editor.rightPath.offset(-editor.dirtyRect.left, -editor.dirtyRect.top);
                        }
                    }
                }

                if (!editor.initialized) {
                    // Setup for BagApplyTask. Each outline from interpolateCurve gets its bounds
                    // and a layer of that size, which EditUtils.fillRegion fills using the
                    // region's average colour. After that, the outline is offset into the layer's
                    // local coordinates.
                    editor.initialized = true;
                    editor.outlinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                    if (editor.touchPoints != null && editor.touchPoints.size() != 0) {
                        editor.innerPath = EditUtils.buildOutlinePath(FaceLandmark.interpolateCurve(editor.touchPoints, 2, 20));
                        editor.maskRect = EditUtils.boundsOf(editor.innerPath, editor.maskSourceBitmap);

                        if (editor.strokePoints != null && editor.strokePoints.size() != 0) {
                            editor.rightInnerPath = EditUtils.buildOutlinePath(FaceLandmark.interpolateCurve(editor.strokePoints, 2, 20));
                            editor.rightBounds = EditUtils.boundsOf(editor.rightInnerPath, editor.maskSourceBitmap);
                            // fillPaint's colour is set just before each fillRegion call, so after
                            // this block it holds the second eye's average colour. That is the
                            // colour EnlargeApplyTask and BagApplyTask pass on later.
                            editor.fillPaint.setColor(EditUtils.averageColor(editor.maskSourceBitmap, editor.maskRect));
                            editor.shadowLayer = Bitmap.createBitmap(editor.maskRect.width(), editor.maskRect.height(), Bitmap.Config.ARGB_8888);
                            EditUtils.fillRegion(editor.tempCanvas, editor.innerPath, editor.maskRect, editor.maskSourceBitmap, editor.shadowLayer, editor.fillPaint);
                            editor.fillPaint.setColor(EditUtils.averageColor(editor.maskSourceBitmap, editor.rightBounds));
                            editor.selectionLayer = Bitmap.createBitmap(editor.rightBounds.width(), editor.rightBounds.height(), Bitmap.Config.ARGB_8888);
                            EditUtils.fillRegion(editor.tempCanvas, editor.rightInnerPath, editor.rightBounds, editor.maskSourceBitmap, editor.selectionLayer, editor.fillPaint);
                            // The offsets come after both fillRegion calls, which are given the
                            // paths in image coordinates. smoothBags later receives the local
                            // ones.
                            editor.innerPath.offset(-editor.maskRect.left, -editor.maskRect.top);
                            editor.rightInnerPath.offset(-editor.rightBounds.left, -editor.rightBounds.top);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature comes before setContentView, since Android requires window features
        // to be requested before content is added. defaultMode is 1 by now.
        requestWindowFeature(defaultMode);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eye);
        AdBannerHelper.loadBanner(this, (LinearLayout) findViewById(R.id.llAdBanner));
        context = this;
        Intent intent = getIntent();
        String imagePath = intent.getStringExtra("imagePath");
        beautyLayout = findViewById(R.id.beautyLayout);
        LinearLayout ll = findViewById(R.id.eyeColorLayout);
        ll.setOnClickListener(this);

        ll = findViewById(R.id.eyeEnlargeLayout);
        ll.setOnClickListener(this);

        ll = findViewById(R.id.eyeBrightLayout);
        ll.setOnClickListener(this);

        ll = findViewById(R.id.eyeBagLayout);
        ll.setOnClickListener(this);

        beforeAfterView = findViewById(R.id.beforeAfterEyeLayout);
        beforeAfterView.setOnTouchListener(this);

        doneLayout = findViewById(R.id.doneBtn);

        doneFinalLayout = findViewById(R.id.doneFinal);
        closeLayout = findViewById(R.id.closebtn);

        doneLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        doneFinalLayout.setOnClickListener(this);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/paprika.TTF");

        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);

        colorIcon = findViewById(R.id.img_eyeColor);
        enlargeIcon = findViewById(R.id.img_eyeEnlarge);
        brightenIcon = findViewById(R.id.img_eyBrighten);
        bagIcon = findViewById(R.id.img_eyeBag);

        colorLabel = findViewById(R.id.txt_eyeColor);
        enlargeLabel = findViewById(R.id.txt_eyeEnlarge);
        brightenLabel = findViewById(R.id.txt_eyBrighten);
        TextView label = findViewById(R.id.txt_eyeEdit);
        bagLabel = findViewById(R.id.txt_eyeBag);

        backLayout = findViewById(R.id.backLL);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Animation slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        rightInAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.right_in);

        // If the file is missing or is not an image, the activity finishes before the editor or
        // any task is created.
        try (FileInputStream imageStream = new FileInputStream(new File(imagePath))) {
            sourceBitmap = BitmapFactory.decodeStream(imageStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // decodeStream returns null for data it cannot decode, and sourceBitmap also stays null
        // when the stream could not be opened. Both cases end the screen here.
        if (sourceBitmap == null) {
            Toast.makeText(getApplicationContext(), "Image not supported ", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // beautyLayout takes the bitmap's width and height in pixels and is centred in its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        beautyLayout.setLayoutParams(params);

        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(EyeActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);

        ColorAdapter adapter = new ColorAdapter(EditUtils.eyeColors, false);
        recyclerView.setAdapter(adapter);

        // A tap sets colorIndex to the adapter position, which indexes EditUtils.eyeColors. It
        // recolours at once only while the colour tool (mode 1) is open. Otherwise the index is
        // replaced by 5 when the colour tool next opens.
        recyclerView.addOnItemTouchListener(new GestureTapListener(selfContext, new GestureTapListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                colorIndex = position;
                if (mode == 1) {
                    new ColorApplyTask(editor).execute();
                }
            }
        }));

        // The editor must exist before FaceLoadTask and the tool tasks run, since all of them are
        // handed this view.
        editor = new BlushView(this, sourceBitmap);
        beautyLayout.addView(editor);

        // The tool tasks read the regions this task prepares only once its onPostExecute has run
        // on the UI thread.
        new FaceLoadTask(editor, false).execute();

        scale = findViewById(R.id.seek_bar);
        LinearLayout view = findViewById(R.id.seekBarLayout);
        LinearLayout recycleViewLayout = findViewById(R.id.recycleViewLayout);
        bottomLayout = findViewById(R.id.bottmLayout);
        eyeModesLayout = findViewById(R.id.eyeModes);

        // The slider runs from 0 to 35 and starts at the constructor's 23. onProgressChanged keeps
        // the field in step, including when setProgress is called from code.
        scale.setMax(maxProgress);
        scale.setProgress(progress);

        scale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                // The parameter hides the field, so the assignment names the field explicitly. No
                // task starts here, only when the thumb is released.
                EyeActivity.this.progress = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // mode 1 is colour, set by eyeColorLayout. mode 2 is set by eyeEnlargeLayout and
                // runs BrightenApplyTask. mode 3 is set by eyeBrightLayout and runs
                // EnlargeApplyTask. mode 4 is eye bags. mode 0 runs nothing. execute() runs the
                // tasks one at a time, as they all draw on the same canvas.
                if (mode == 1) {
                    new ColorApplyTask(editor).execute();
                } else if (mode == 2) {
                    new BrightenApplyTask(editor).execute();
                } else if (mode == 3) {
                    new EnlargeApplyTask(editor).execute();
                } else if (mode == 4) {
                    new BagApplyTask(editor).execute();
                }

            }
        });

        RelativeLayout adLayout = findViewById(R.id.rl_ad);
    }


    @Override
    public void onClick(View v) {
        // Any click first reveals the before/after button if it is hidden.
        if (beforeAfterView.getVisibility() == View.INVISIBLE) {
            beforeAfterView.setVisibility(View.VISIBLE);
            beforeAfterView.startAnimation(rightInAnim);
        }
        int id = v.getId();
        if (id == R.id.closebtn) {
            scale.setMax(maxProgress);
            // With the mode bar showing, close finishes the screen without calling setResult.
            // Inside a tool, it drops the tool's output by drawing maskSourceBitmap onto
            // workCanvas and returns to the mode bar.
            if(eyeModesLayout.getVisibility() == View.VISIBLE){
                finish();
            }else{
                editor.workCanvas.drawBitmap(editor.maskSourceBitmap, 0, 0, null);
                bottomLayout.setVisibility(View.INVISIBLE);
                eyeModesLayout.setVisibility(View.VISIBLE);
                eyeModesLayout.startAnimation(slideUpAnim);
            }

        } else if (id == R.id.doneFinal) {
            scale.setMax(maxProgress);
            // The saved path becomes a file Uri in the result Intent, which goes back with
            // resultCode 100.
            savedPath = editor.saveImage();
            // When the photo could not be written, the screen stays open with the edit.
            if (savedPath == null) {
                Toast.makeText(getApplicationContext(), "Could not save the photo", Toast.LENGTH_LONG).show();
                return;
            }

            Intent data = new Intent();
            data.setData(Uri.fromFile(new File(savedPath)));
            setResult(resultCode, data);
            finish();

        } else if (id == R.id.doneBtn) {
            // An interstitial is offered on every third confirmation
            if (stepCounter == 0 || stepCounter == 3 || stepCounter == 6 || stepCounter == 9 || stepCounter == 12 || stepCounter == 15
                    || stepCounter == 18 || stepCounter == 21 || stepCounter == 24 || stepCounter == 27 || stepCounter == 30 || stepCounter == 33
                    || stepCounter == 36 || stepCounter == 39 || stepCounter == 42) {

                // When an interstitial is loaded, it is shown and the confirmation runs in
                // onAdClosed. Otherwise the edit is applied at once.
                if (SplashScreen.sharedInterstitialAd != null && SplashScreen.sharedInterstitialAd.isLoaded()) {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClosed() {
                            // A new ad request starts as soon as this one closes, so a later
                            // confirmation can show it.
                            SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                            // Saving and decoding the file makes the current edit the new
                            // maskSourceBitmap. Every effect task redraws from that base, so later
                            // tools build on this one.
                            editor.maskSourceBitmap = BitmapFactory.decodeFile(editor.saveImage());
                            bottomLayout.setVisibility(View.INVISIBLE);
                            eyeModesLayout.setVisibility(View.VISIBLE);
                            eyeModesLayout.startAnimation(slideUpAnim);
                            scale.setMax(maxProgress);
                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onAdOpened() {

                        }

                        @Override
                        public void onAdLeftApplication() {

                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();
                    // The count goes up as soon as show() is called, before onAdClosed applies the
                    // edit.
                    stepCounter++;

                } else {
                    // With no loaded ad, a fresh AdLoader replaces the shared one and starts
                    // loading for a later turn, and the edit below is applied immediately.
                    SplashScreen.sharedInterstitialAd = new AdLoader(EyeActivity.this);
                    SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                    SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);

                    editor.maskSourceBitmap = BitmapFactory.decodeFile(editor.saveImage());
                    bottomLayout.setVisibility(View.INVISIBLE);
                    eyeModesLayout.setVisibility(View.VISIBLE);
                    eyeModesLayout.startAnimation(slideUpAnim);
                    scale.setMax(maxProgress);
                    stepCounter++;
                }
            } else {

                // Reached for every count outside the listed multiples of 3, which includes every
                // count above 42.
                editor.maskSourceBitmap = BitmapFactory.decodeFile(editor.saveImage());
                bottomLayout.setVisibility(View.INVISIBLE);
                eyeModesLayout.setVisibility(View.VISIBLE);
                eyeModesLayout.startAnimation(slideUpAnim);
                scale.setMax(maxProgress);
                stepCounter++;
            }
        } else if (id == R.id.eyeColorLayout) {
            // The colour tool opens only after a loaded interstitial is closed. With none loaded,
            // it opens at once and a new ad starts loading.
            if (SplashScreen.sharedInterstitialAd != null && SplashScreen.sharedInterstitialAd.isLoaded()) {

                SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                    @Override
                    public void onAdClosed() {
                        AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        highlightColor();
                        // setProgress(15) reaches onProgressChanged, so the ColorApplyTask below
                        // reads progress 15. colorIndex 5 is the colour preselected each time the
                        // tool opens.
                        scale.setProgress(15);
                        if (recyclerView.getVisibility() == View.GONE || recyclerView.getVisibility() == View.INVISIBLE) {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        ColorAdapter adapter = new ColorAdapter(EditUtils.eyeColors, false);
                        colorAdapter = adapter;
                        recyclerView.setAdapter(adapter);
                        // The mode bar is hidden while a tool is open. closebtn and doneBtn use
                        // that visibility to tell the two states apart.
                        eyeModesLayout.setVisibility(View.INVISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);

                        if (scale.getVisibility() == View.INVISIBLE) {
                            scale.setVisibility(View.VISIBLE);
                        }
                        bottomLayout.startAnimation(slideUpAnim);
                        editMode = BlushView.ToolMode.APPLY;
                        mode = 1;
                        colorIndex = 5;
                        new ColorApplyTask(editor).execute();
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);

                    }

                    @Override
                    public void onAdLoaded() {
                        Log.e("onAdLoaded: ", "Admopb ad ;load");
                    }
                });
                SplashScreen.sharedInterstitialAd.delegate.show();
            } else {
                // Same steps as onAdClosed above, run straight away because no ad is ready to
                // show.
                SplashScreen.sharedInterstitialAd = new AdLoader(this);
                SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);

                highlightColor();
                scale.setProgress(15);
                if (recyclerView.getVisibility() == View.GONE || recyclerView.getVisibility() == View.INVISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                recyclerView.setAdapter(new ColorAdapter(EditUtils.eyeColors, false));
                eyeModesLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);

                if (scale.getVisibility() == View.INVISIBLE) {
                    scale.setVisibility(View.VISIBLE);

                }
                bottomLayout.startAnimation(slideUpAnim);
                mode = 1;
                colorIndex = 5;
                new ColorApplyTask(editor).execute();
            }

        } else if (id == R.id.eyeEnlargeLayout) {
            // The enlarge button is highlighted inline and its tool opens with no ad. Mode 2 makes
            // the seek bar run BrightenApplyTask, whose effect call is EditUtils.enlargeEye.
            colorIcon.setColorFilter(deactiveColor);
            colorLabel.setTextColor(deactiveColor);
            enlargeIcon.setColorFilter(activeColor);
            enlargeLabel.setTextColor(activeColor);
            brightenIcon.setColorFilter(deactiveColor);
            brightenLabel.setTextColor(deactiveColor);
            bagIcon.setColorFilter(deactiveColor);
            bagLabel.setTextColor(deactiveColor);
            // Going through onProgressChanged, this makes the task started below use strength 15.
            scale.setProgress(15);
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
            bottomLayout.setVisibility(View.VISIBLE);
            if (scale.getVisibility() == View.INVISIBLE) {
                scale.setVisibility(View.VISIBLE);
            }
            eyeModesLayout.setVisibility(View.INVISIBLE);
            bottomLayout.startAnimation(slideUpAnim);
            mode = 2;
            new BrightenApplyTask(editor).execute();

        } else if (id == R.id.eyeBrightLayout) {
            // The brighten tool has the same ad gate as the colour tool. The task it starts calls
            // EditUtils.brightenEye with strength 15 * 2 = 30.
            if (SplashScreen.sharedInterstitialAd != null && SplashScreen.sharedInterstitialAd.isLoaded()) {
                SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                    @Override
                    public void onAdClosed() {
                        AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        highlightBrighten();
                        scale.setProgress(15);
                        if (recyclerView.getVisibility() == View.VISIBLE) {
                            recyclerView.setVisibility(View.GONE);
                        }
                        if (scale.getVisibility() == View.INVISIBLE) {

                            scale.setVisibility(View.VISIBLE);

                        }
                        bottomLayout.setVisibility(View.VISIBLE);

                        eyeModesLayout.setVisibility(View.INVISIBLE);
                        bottomLayout.startAnimation(slideUpAnim);
                        mode = 3;
                        new EnlargeApplyTask(editor).execute();
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                    }

                    @Override
                    public void onAdLoaded() {
                        Log.e("onAdLoaded: ", "Admopb ad ;load");
                    }
                });
                SplashScreen.sharedInterstitialAd.delegate.show();
            } else {
                SplashScreen.sharedInterstitialAd = new AdLoader(EyeActivity.this);
                SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);

                highlightBrighten();
                scale.setProgress(15);
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                }
                if (scale.getVisibility() == View.INVISIBLE) {

                    scale.setVisibility(View.VISIBLE);

                }
                bottomLayout.setVisibility(View.VISIBLE);

                eyeModesLayout.setVisibility(View.INVISIBLE);
                bottomLayout.startAnimation(slideUpAnim);
                mode = 3;
                new EnlargeApplyTask(editor).execute();
            }


        } else if (id == R.id.eyeBagLayout) {
            // The bag tool opens with no ad. Mode 4 runs BagApplyTask, first with progress 15.
            colorIcon.setColorFilter(deactiveColor);
            colorLabel.setTextColor(deactiveColor);
            enlargeIcon.setColorFilter(deactiveColor);
            enlargeLabel.setTextColor(deactiveColor);
            brightenIcon.setColorFilter(deactiveColor);
            brightenLabel.setTextColor(deactiveColor);
            bagIcon.setColorFilter(activeColor);
            bagLabel.setTextColor(activeColor);
            scale.setProgress(15);
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
            bottomLayout.setVisibility(View.VISIBLE);
            if (scale.getVisibility() == View.INVISIBLE) {
                scale.setVisibility(View.VISIBLE);
            }
            eyeModesLayout.setVisibility(View.INVISIBLE);
            bottomLayout.startAnimation(slideUpAnim);
            mode = 4;
            new BagApplyTask(editor).execute();
        }
    }

    /**
     * Pressing and releasing the before/after button swaps what workCanvas shows. Any other action
     * is consumed without a redraw, and returning true keeps the rest of the gesture coming to
     * this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Bitmap bitmap;
        Canvas workCanvas;
        switch (event.getAction()) {
            // Pressing shows the unedited image
            case MotionEvent.ACTION_DOWN: {
                // With no tool open, the press shows sourceBitmap, the photo as first loaded
                // before any confirmed edit. Inside a tool, it shows maskSourceBitmap, the state
                // before the current tool.
                if (eyeModesLayout.getVisibility() == View.VISIBLE) {
                    editor.workCanvas.drawBitmap(sourceBitmap, 0, 0, null);
                } else {
                    editor.workCanvas.drawBitmap(editor.maskSourceBitmap, 0, 0, null);
                }

                break;
            }

            // Releasing restores the edited image
            case MotionEvent.ACTION_UP: {
                // The release puts back maskSourceBitmap when no tool is open. Inside a tool it
                // puts back brushBitmap, the bitmap passed alongside brushCanvas to the effect
                // helpers.
                if (eyeModesLayout.getVisibility() == View.VISIBLE) {
                    workCanvas = editor.workCanvas;
                    bitmap = editor.maskSourceBitmap;
                    workCanvas.drawBitmap(bitmap, 0, 0, null);
                } else {
                    workCanvas = editor.workCanvas;
                    bitmap = editor.brushBitmap;
                    workCanvas.drawBitmap(bitmap, 0, 0, null);
                }

                break;
            }

            default:
                return true;
        }

        // Only down and up reach this point, and the view is redrawn for both.
        editor.invalidate();

        return true;
    }
}
