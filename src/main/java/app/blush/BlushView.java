/*
 * Shows an editable copy of a photo fitted inside the view, draws dots and stretched crops of
 * brushBitmap over it, and prepares paths, layers and a blur paint for blush on the two cheeks.
 * The constructor makes three mutable copies of the source: workBitmap holds the committed image,
 * brushBitmap holds brush work, and maskSourceBitmap is passed to EditUtils.paddedBoundsOf. onDraw
 * relies on viewMatrix, which only onSizeChanged assigns, so a non-zero size change must come
 * first. commit lays brushBitmap onto workBitmap, and saveImage writes workBitmap. initBlush does
 * not depend on drawing and fills the left and right path, layer and pixel fields.
 */
package app.blush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class BlushView extends View {
    public enum ToolMode{
        NONE,APPLY,CANCEL
    }

    public Path strokePath;
    /**
     * Half the side, in view pixels, of the square around each active dot that onDraw crops from
     * brushBitmap.
     */
    public int brushRadius;
    public Path topPath;
    public RectF mappedRect;
    public Rect sourceRect;
    public RectF brushBounds;
    public Rect destRect;
    /**
     * Image-to-view transform: a uniform fit scale followed by a centering offset, rebuilt on each
     * non-zero size change; its inverse maps view squares back to image pixels.
     */
    public Matrix viewMatrix;
    public Rect dirtyRect;
    public Rect clipRect;
    public Bitmap previewLayer;
    public Bitmap blushLayer;
    public int blushLevel;
    public Path bottomPath;
    public Point startPoint;
    public Bitmap overlayLayer;
    public Canvas selectionCanvas;
    public Point lastPoint;
    public Bitmap shadowLayer;
    public Rect imageRect;
    public int[] maskPixels;
    public Bitmap selectionLayer;
    /**
     * Diameter in image pixels for halo dots: kind -1 draws a halo of radius brushSize / 2 and a
     * center of radius brushSize / 10, both integer divisions done before mapping, so 25 gives 12
     * and 2.
     */
    public int brushSize;
    public Path extraPath;
    public Rect frameRect;
    public Path transformPath;
    public Rect maskRect;
    public FaceRegions targetSet;
    public Rect dotRect;
    public Rect gridRect;
    public Matrix inverseMatrix;
    public Rect srcRect;
    public Bitmap extraBitmap;
    public Canvas extraCanvas;
    public Paint strokePaint;
    public Paint samplePaint;
    public Path shapePath;
    public Path cheekPath;
    public Rect viewRect;
    public Path cheekSrcPath;
    public Bitmap maskBitmap;
    public Path innerPath;
    public Path clipPath;
    public int[] topPixels;
    public Rect faceRect;
    public Paint maskPaint;
    public Rect cropRect;
    public Bitmap leftLayer;
    public Rect boundsRect;
    public Canvas leftCanvas;
    public Canvas previewCanvas;
    public Path leftBlushPath;
    public Paint guidePaint;
    public int[] leftPixels;
    public Path outlinePath;
    public Rect leftRect;
    public Paint hintPaint;
    public Paint blurPaint;
    public Bitmap tempBitmap;
    public Bitmap rightLayer;
    public Path guidePath;
    public Canvas rightCanvas;
    public Paint contourPaint;
    public Path rightBlushPath;
    public int[] bottomPixels;
    public int[] rightPixels;
    public Rect tempRect;
    public Rect rightRect;
    public Path contourPath;
    /**
     * Dots whose view position (cellX, cellY) gets a crop of brushBitmap in onDraw; viewRect,
     * imageRect, brushBounds, inverseMatrix, mappedRect and srcRect must be assigned first, as the
     * constructor leaves them null.
     */
    public HashSet<BrushDot> activeDots;
    public Path edgePath;
    /**
     * Dots drawn as circles at their image position (posX, posY) mapped through viewMatrix.
     */
    public HashSet<BrushDot> pendingDots;

    public boolean ready = true;
    public boolean drawing = false;
    /**
     * Set only at the end of initBlush, once both cheek layers have been created.
     */
    public boolean blushReady = false;
    public boolean dirty = false;
    public boolean touched = false;
    public boolean erasing = false;
    public boolean haveBottom = false;

    public Paint bitmapPaint = new Paint();
    /**
     * Records which rect holds the brush preview; onDraw updates it for each active dot.
     */
    public DrawState drawState = new DrawState();
    public Canvas tempCanvas = new Canvas();

    public Context context;
    public Bitmap sourceBitmap;

    public Paint fillPaint;
    public Paint outlinePaint;
    public Paint ringPaint;
    public Paint haloPaint;
    public Paint dotFillPaint;

    public List<FaceLandmark> touchPoints;
    public List<FaceLandmark> strokePoints;
    public List<FaceLandmark> historyPoints;

    public List<FaceLandmark> leftTouches;
    public List<FaceLandmark> rightTouches;

    public List<FaceLandmark> undoPoints;
    public List<FaceLandmark> redoPoints;
    public boolean initialized;

    /**
     * Committed result: commit draws onto it and saveImage writes it.
     */
    public Bitmap workBitmap;
    public Canvas workCanvas;
    public Bitmap maskSourceBitmap;
    /**
     * Same size as workBitmap, so commit can draw it at the origin over the whole image.
     */
    public Bitmap brushBitmap;
    public Canvas brushCanvas;

    // Eye editing state, set up by EyeActivity's tasks.
    public int lastAction;
    public Path leftCheekPath;
    public Path rightPath;
    public Path rightInnerPath;
    public Rect leftBounds;
    public Rect rightBounds;
    public Rect innerBounds;
    public Bitmap maskLayer;
    public Canvas maskCanvas;
    public Point leftCenter;
    public Point rightCenter;
    public boolean hasMaskRight;

    /**
     * Builds the blush paths, bitmaps and pixel buffers for both cheeks.
     * @param mode blush shape, 1 to 4
     */
    public void initBlush(int mode) {
        Log.e("BlushInit", "===========()");
        int blurRadius;
        // Blur radius scales with the face: a bounds 600 pixels wide gives 600 / 12 = 50, and with
        // no target set the same 50 is used. This value goes both to paddedBoundsOf and to the
        // BlurMaskFilter.
        if (targetSet != null) {
            blurRadius = targetSet.bounds.width() / 12;
        } else {
            blurRadius = 50;
        }
        // Both touch lists must be non-empty; otherwise the method returns with every path, layer
        // and blushReady left as they were.
        if (leftTouches != null && leftTouches.size() != 0) {
            if (rightTouches != null && rightTouches.size() != 0) {
                // The trimming below works on these copies, so this method leaves leftTouches and
                // rightTouches unmodified.
                ArrayList<FaceLandmark> leftPoints = new ArrayList<>();
                leftPoints.addAll(leftTouches);
                ArrayList<FaceLandmark> rightPoints = new ArrayList<>();
                rightPoints.addAll(rightTouches);
                if (leftPoints.size() == 0) {
                    if (targetSet != null && targetSet.getLeftPoints().size() != 0) {
                        leftPoints.addAll(targetSet.getLeftPoints());
                    }
                }
                if (leftPoints.size() == 0) {
                    leftBlushPath = new Path();
                } else if (mode != 3 && mode != 4) {
                    if (mode == 2) {
                        leftPoints.remove(0);
                        leftBlushPath = EditUtils.buildPath(leftPoints);
                    } else if (mode == 1) {
                        leftPoints.remove(0);
                        leftPoints.remove(leftPoints.size() - 1);
                        leftBlushPath = EditUtils.buildPath(leftPoints);
                    }
                } else {
                    leftBlushPath = EditUtils.buildPath(leftPoints);
                }
                // The returned rect sets the size of leftLayer and leftPixels.
                leftRect = EditUtils.paddedBoundsOf(leftBlushPath, maskSourceBitmap, blurRadius);
                // Moving the path by minus the rect's top-left corner puts it in the layer's own
                // coordinates, so a point at that corner lands at pixel (0, 0) of leftLayer.
                leftBlushPath.offset(-leftRect.left, -leftRect.top);
                // The previous left layer is released before the new one replaces it.
                if (leftLayer != null) {
                    leftLayer.recycle();
                }
                leftLayer = Bitmap.createBitmap(leftRect.width(), leftRect.height(), Bitmap.Config.ARGB_8888);
                if (leftLayer != null && !leftLayer.isRecycled()) {
                    leftCanvas = new Canvas(leftLayer);
                    blurPaint = new Paint();
                    blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                    Matrix leftMatrix = new Matrix();
                    // Each mode shrinks the path about a pivot computed in image coordinates and
                    // shifted by the rect corner into layer coordinates. For mode 4 with point 1
                    // at (100, 300), point 3 at (180, 220) and the corner at (60, 150), the pivot
                    // is x = 80 / 8 + 100 − 60 = 50 and y = 80 / 4 + 220 − 150 = 90, scaled 0.45
                    // across and 0.65 down. Modes 4 and 2 read index 3, mode 1 index 2 and mode 3
                    // index 4, so the trimmed list needs at least 4, 3 and 5 points.
                    if (leftPoints.size() != 0) {
                        if (mode == 4) {
                            leftMatrix.setScale(0.45F, 0.65F,
                                    (leftPoints.get(3).point.x - leftPoints.get(1).point.x) / 8.0F + leftPoints.get(1).point.x - leftRect.left,
                                    (leftPoints.get(1).point.y - leftPoints.get(3).point.y) / 4.0F + leftPoints.get(3).point.y - leftRect.top);
                        } else if (mode == 2) {
                            leftMatrix.setScale(0.45F, 0.55F,
                                    (leftPoints.get(3).point.x - leftPoints.get(1).point.x) / 4.0F + leftPoints.get(1).point.x - leftRect.left,
                                    (leftPoints.get(1).point.y - leftPoints.get(3).point.y) / 2.0F + leftPoints.get(3).point.y - leftRect.top);
                        } else if (mode == 1) {
                            // Mode 1 pivots halfway between points 0 and 2 across, at the height
                            // of point 0.
                            leftMatrix.setScale(0.65F, 0.5F,
                                    (leftPoints.get(2).point.x - leftPoints.get(0).point.x) / 2.0F + leftPoints.get(0).point.x - leftRect.left,
                                    leftPoints.get(0).point.y - leftRect.top);
                        } else if (mode == 3) {
                            leftMatrix.setScale(0.45F, 0.55F,
                                    (leftPoints.get(4).point.x - leftPoints.get(1).point.x) / 3.0F + leftPoints.get(1).point.x - leftRect.left,
                                    leftPoints.get(1).point.y - leftRect.top);
                        }
                    }
                    leftBlushPath.transform(leftMatrix);
                    maskPaint = new Paint();
                    // One int per layer pixel: a 200 × 150 rect gives 30000 entries.
                    leftPixels = new int[leftRect.height() * leftRect.width()];
                    if (rightPoints.size() == 0) {
                        if (targetSet != null && targetSet.getRightPoints().size() != 0) {
                            rightPoints.addAll(targetSet.getRightPoints());
                        }
                    }
                    if (rightPoints.size() == 0) {
                        rightBlushPath = new Path();
                    } else if (mode != 3 && mode != 4) {
                        if (mode == 2) {
                            rightPoints.remove(0);
                            rightBlushPath = EditUtils.buildPath(rightPoints);
                        } else if (mode == 1) {
                            rightPoints.remove(0);
                            rightPoints.remove(rightPoints.size() - 1);
                            rightBlushPath = EditUtils.buildPath(rightPoints);
                        }
                    } else {
                        rightBlushPath = EditUtils.buildPath(rightPoints);
                    }
                    rightRect = EditUtils.paddedBoundsOf(rightBlushPath, maskSourceBitmap, blurRadius);
                    rightBlushPath.offset(-rightRect.left, -rightRect.top);
                    rightLayer = Bitmap.createBitmap(rightRect.width(), rightRect.height(), Bitmap.Config.ARGB_8888);
                    if (rightLayer != null && !rightLayer.isRecycled()) {
                        rightCanvas = new Canvas(rightLayer);
                        Matrix rightMatrix = new Matrix();
                        if (rightPoints.size() != 0) {
                            if (mode == 4) {
                                // Subtracting a fraction of (point 1 − point 3) from point 1
                                // equals the left side's point 1 + (point 3 − point 1) / 8, and
                                // the other modes match the same way, so both cheeks use one pivot
                                // rule on their own points.
                                rightMatrix.setScale(0.45F, 0.65F,
                                        rightPoints.get(1).point.x - (rightPoints.get(1).point.x - rightPoints.get(3).point.x) / 8.0F - rightRect.left,
                                        (rightPoints.get(1).point.y - rightPoints.get(3).point.y) / 4.0F + rightPoints.get(3).point.y - rightRect.top);
                            } else if (mode == 2) {
                                rightMatrix.setScale(0.45F, 0.55F,
                                        rightPoints.get(1).point.x - (rightPoints.get(1).point.x - rightPoints.get(3).point.x) / 4.0F - rightRect.left,
                                        (rightPoints.get(1).point.y - rightPoints.get(3).point.y) / 2.0F + rightPoints.get(3).point.y - rightRect.top);
                            } else if (mode == 1) {
                                rightMatrix.setScale(0.65F, 0.5F,
                                        rightPoints.get(0).point.x - (rightPoints.get(0).point.x - rightPoints.get(2).point.x) / 2.0F - rightRect.left,
                                        rightPoints.get(0).point.y - rightRect.top);
                            } else if (mode == 3) {
                                rightMatrix.setScale(0.45F, 0.55F,
                                        rightPoints.get(1).point.x - (rightPoints.get(1).point.x - rightPoints.get(4).point.x) / 3.0F - rightRect.left,
                                        rightPoints.get(1).point.y - rightRect.top);
                            }
                        }
                        rightBlushPath.transform(rightMatrix);
                        rightPixels = new int[rightRect.height() * rightRect.width()];
                        blushReady = true;
                    }
                }
            }
        }
    }

    public BlushView(Context context, Bitmap sourceImg) {
        super(context);
        this.context = context;
        sourceBitmap = sourceImg;
        // Filtering smooths the photo when viewMatrix scales it and when crops are stretched into
        // viewRect or imageRect.
        bitmapPaint.setFilterBitmap(true);
        fillPaint = new Paint();
        outlinePaint = new Paint();
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(1.0f);
        ringPaint.setColor(0xFF000000);
        haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Half-transparent fill used only for the halo circle of kind -1 dots.
        haloPaint.setColor(0x7FFF7F50);
        haloPaint.setStyle(Paint.Style.FILL);
        dotFillPaint = new Paint();
        // onDraw sets each dot's own color on this paint before drawing, so this white is
        // replaced.
        dotFillPaint.setColor(0xFFFFFFFF);
        dotFillPaint.setStrokeWidth(3.0f);
        dotFillPaint.setStyle(Paint.Style.FILL);
        dotFillPaint.setAntiAlias(true);

        touchPoints = new ArrayList<>();
        strokePoints = new ArrayList<>();
        historyPoints = new ArrayList<>();
        leftTouches = new ArrayList<>();
        rightTouches = new ArrayList<>();
        undoPoints = new ArrayList<>();
        redoPoints = new ArrayList<>();

        initialized = false;
        // Copying with the mutable flag lets a Canvas draw into these bitmaps; all three have the
        // source's size.
        workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        workCanvas = new Canvas(workBitmap);

        maskSourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        brushBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        brushCanvas = new Canvas(brushBitmap);
    }

    /**
     * After onDraw handles an active dot, exactly one of the two flags is true; both start false.
     */
    public class DrawState {
        public boolean selected;
        public boolean inside;

        public DrawState() {
            this.selected = false;
            this.inside = false;
        }
    }

    /**
     * Holds two coordinate pairs: posX and posY in image pixels for pendingDots, cellX and cellY
     * in view pixels for activeDots.
     */
    public class BrushDot {
        public int posX;
        public int posY;
        public int color;
        public int cellX;
        public int cellY;
        /**
         * In image pixels and scaled by viewMatrix when drawn; kinds other than -1 use it for a
         * filled circle with a black outline.
         */
        public int radius;

        public int kind; //-1 halo

    }

    public void commit(){
        // Drawn with no paint, so normal source-over blending applies: opaque brush pixels replace
        // workBitmap's, translucent ones blend in.
        workCanvas.drawBitmap(brushBitmap,0,0,null);
    }

    public String saveImage(){
        // Names the file after the current time in milliseconds, with PathConfig.saveDir used as a
        // plain string prefix.
        String path = PathConfig.saveDir + String.valueOf(System.currentTimeMillis()) + ".png";
        File file =new File(path);
        // The folder is created first because FileOutputStream does not create missing
        // directories.
        file.getParentFile().mkdirs();
        try (OutputStream outputStream = new FileOutputStream(path)) {
            // PNG keeps each committed step lossless. When writing fails, no path is returned.
            workBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return path;
    }

    /**
     * 核心部分 接触点效果实现
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The committed image goes down first, so dots and crops appear over it.
        canvas.drawBitmap(workBitmap, viewMatrix, bitmapPaint);

        if (pendingDots != null){
            Iterator<BrushDot> iterator = pendingDots.iterator();

            while (iterator.hasNext()) {
                BrushDot dot = iterator.next();
                float mappedX = (float) dot.posX;
                float mappedY = (float) dot.posY;
                float[] pointArray = new float[]{mappedX, mappedY};
                // Positions go from image to view coordinates, and radii go through mapRadius, so
                // dots keep their size relative to the photo at any scale.
                this.viewMatrix.mapPoints(pointArray);
                mappedX = pointArray[0];
                mappedY = pointArray[1];
                this.dotFillPaint.setColor(dot.color);
                if (dot.kind == -1) {
                    canvas.drawCircle(mappedX, mappedY, this.viewMatrix.mapRadius((float) (this.brushSize / 2)), this.haloPaint);
                    canvas.drawCircle(mappedX, mappedY, this.viewMatrix.mapRadius((float) (this.brushSize / 10)), this.dotFillPaint);
                } else {
                    canvas.drawCircle(mappedX, mappedY, this.viewMatrix.mapRadius((float) dot.radius), this.dotFillPaint);
                    // The black ring is drawn after the fill at the same radius so it outlines the
                    // dot.
                    canvas.drawCircle(mappedX, mappedY, this.viewMatrix.mapRadius((float) dot.radius), this.ringPaint);
                }
            }
        }

        if (activeDots != null){
            Iterator<BrushDot> iterator = this.activeDots.iterator();

            while (iterator.hasNext()) {
                BrushDot dot = iterator.next();
                int x = dot.cellX;
                int y = dot.cellY;
                Bitmap bitmap;
                // The crop sits in whichever of viewRect or imageRect the touch is not in: from
                // both flags false it goes to viewRect, when the touch enters the rect it occupies
                // it jumps to the other, and a touch elsewhere leaves it in place.
                if (!this.viewRect.contains(x, y) || !this.drawState.selected) {
                    if ((!this.imageRect.contains(x, y) || !this.drawState.inside) && !this.drawState.selected && this.drawState.inside) {
                        this.drawState.selected = false;
                        this.drawState.inside = true;
                    } else {
                        this.drawState.selected = true;
                        this.drawState.inside = false;
                    }
                } else {
                    this.drawState.selected = false;
                    this.drawState.inside = true;
                }
                // Builds a square of side 2 × brushRadius around the touch, shifted rather than
                // cut at the top and left edges: brushRadius 40 and a touch at (25, 100) give (0,
                // 60) to (80, 140).
                int startX = x < this.brushRadius ? 0 : x - this.brushRadius;
                int startY = y >= this.brushRadius ? y - this.brushRadius : 0;
                x = startX + this.brushRadius * 2;
                y = startY + this.brushRadius * 2;
                this.brushBounds.left = (float) startX;
                this.brushBounds.top = (float) startY;
                this.brushBounds.right = (float) x;
                this.brushBounds.bottom = (float) y;
                // The inverse turns the view-space square into brushBitmap pixels.
                this.viewMatrix.invert(this.inverseMatrix);
                this.inverseMatrix.mapRect(this.mappedRect, this.brushBounds);
                // Each edge check slides the rect back inside the source bitmap while keeping its
                // size: a rect from −10 to 70 becomes 0 to 80, and one ending 15 pixels past the
                // width moves 15 pixels left.
                if (this.mappedRect.left < 0.0F) {
                    this.mappedRect.right -= this.mappedRect.left;
                    this.mappedRect.left = 0.0F;
                }

                if (this.mappedRect.top < 0.0F) {
                    this.mappedRect.bottom -= this.mappedRect.top;
                    this.mappedRect.top = 0.0F;
                }

                if (this.mappedRect.right > (float) this.sourceBitmap.getWidth()) {
                    this.mappedRect.left -= this.mappedRect.right - (float) this.sourceBitmap.getWidth();
                    this.mappedRect.right = (float) this.sourceBitmap.getWidth();
                }

                if (this.mappedRect.bottom > (float) this.sourceBitmap.getHeight()) {
                    this.mappedRect.top -= this.mappedRect.bottom - (float) this.sourceBitmap.getHeight();
                    this.mappedRect.bottom = (float) this.sourceBitmap.getHeight();
                }

                // The rounded crop is stretched to fill the chosen rect.
                this.mappedRect.round(this.srcRect);
                if (this.drawState.selected) {
                    bitmap = this.brushBitmap;
                    canvas.drawBitmap(bitmap, this.srcRect, this.viewRect, this.bitmapPaint);
                } else {
                    bitmap = this.brushBitmap;
                    canvas.drawBitmap(bitmap, this.srcRect, this.imageRect, this.bitmapPaint);
                }
            }
        }

    }

    @Override
    public void onSizeChanged(int monitorX, int monitorY, int imgX, int imgY) {
        super.onSizeChanged(monitorX, monitorY, imgX, imgY);
        // Zero sizes are skipped, leaving viewMatrix as it was; the previous size arguments only
        // go to super. A 1080 × 1920 view and a 2000 × 1500 image give scaleX 0.54 and scaleY
        // 1.28, so scale 0.54, dx 0 and dy (1920 − 810) / 2 = 555, centering the image vertically.
        if (monitorX > 0 && monitorY > 0) {
            float imgW = (float) this.sourceBitmap.getWidth();
            float imgH = (float) this.sourceBitmap.getHeight();
            float scaleX = (float) monitorX / imgW;
            float scaleY = (float) monitorY / imgH;
            float scale = Math.min(scaleX, scaleY);

            float dx = ((float) monitorX - imgW * scale) / 2.0F;
            float dy = ((float) monitorY - imgH * scale) / 2.0F;
            this.viewMatrix = new Matrix();
            this.viewMatrix.reset();
            this.viewMatrix.postScale(scale, scale);
            this.viewMatrix.postTranslate(dx, dy);
            invalidate();
        }

    }

}
