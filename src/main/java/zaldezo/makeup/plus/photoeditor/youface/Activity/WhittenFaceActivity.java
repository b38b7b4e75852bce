/*
 * Lets the user paint a whitening effect onto a photo by hand and returns the edited image as a
 * file. The photo named by the "imagePath" extra is decoded, and a GPU-filtered copy is made from
 * it. Two stacked views show that copy, or the plain photo, beneath an overlay bitmap that starts
 * as the plain photo. Touch strokes cut soft transparent holes in the overlay so the lower layer
 * shows through. Switching between apply and erase flattens both layers into a new overlay first,
 * so earlier strokes are kept. Done stacks the layers, writes a temp PNG and finishes with its
 * file URI, showing an interstitial ad first when edits exist and an ad is loaded.
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import zaldezo.makeup.plus.photoeditor.youface.Draw.ImageViewTouchAndDraw;
import zaldezo.makeup.plus.photoeditor.youface.R;
import zaldezo.makeup.plus.photoeditor.youface.Utils.TextViewPlus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import blush.BlushProcessor;
import app.blush.PathConfig;

import common.AdBannerHelper;

import util.AdHelper;

import ads.AdEventListener;
import ads.AdLoader;

import gpuimage.GpuImage;

/**
 * The activity is itself the touch listener; it is attached to the overlay view drawView, whose
 * events it also forwards to baseView while zooming.
 */
public class WhittenFaceActivity extends Activity implements View.OnTouchListener {
    public LinearLayout zoomButton,applyButton,eraseButtonLayout,backButton,doneButton;
    public Context context;
    /**
     * Static, so one value is shared by every instance; this class only recycles and clears it, in
     * onDestroy.
     */
    public static Bitmap sharedBitmap;
    /**
     * Lower layer: shows whittenBitmap in mode 1 and originalBitmap in mode 2; composeImage and
     * showMode read its current bitmap back from its drawable.
     */
    public ImageViewTouchAndDraw baseView;
    /**
     * Output of applyWhitening; when filtering throws it is the very same object as
     * originalBitmap.
     */
    public Bitmap whittenBitmap = null;
    /**
     * Overlay that strokes cut into through myCanvas and that drawView shows; mergeBitmaps
     * replaces it with a new bitmap holding the flattened layers.
     */
    public Bitmap resultBitmap = null;
    /**
     * Set by apply, erase and every touch; while false, Done returns the untouched input path.
     */
    public Boolean hasEdits = false;
    /**
     * Mode for the first showMode: 1 puts the whitened bitmap under the overlay, 2 the original.
     */
    public int defaultMode = 1;
    public ImageViewTouchAndDraw drawView;
    /**
     * Sizes of the decoded photo; every bitmap this class creates is made at this size.
     */
    public int bitmapHeight = 0;
    public int bitmapWidth = 0;
    /**
     * Set by initBrush so that the next showMode takes its first-time branch, which skips merging.
     */
    public boolean pendingInit = false;
    /**
     * Starts as the input path; saveTempPng overwrites it with the temp file path.
     */
    public String imagePath;
    /**
     * Set by the zoom button and cleared by apply and erase; while true, touches pan and zoom both
     * views instead of drawing.
     */
    public boolean zoomMode = false;

    /**
     * Previous touch point in view coordinates, used as the control point for smoothing.
     */
    public float lastX;
    public float lastY;
    /**
     * Holds only the segment being drawn; it is reset after each draw.
     */
    public Path strokePath;
    /**
     * Draws into resultBitmap; its matrix is replaced on every drawing touch, and mergeBitmaps
     * replaces the canvas itself.
     */
    public Canvas myCanvas;
    public Paint brushPaint;
    /**
     * Flattened layers from the last mergeBitmaps call; recycled and remade on each call.
     */
    public Bitmap mergedBitmap = null;
    public Bitmap originalBitmap = null;
    public Canvas mergeCanvas = null;
    public File tmpFile;
    // The editor's requestCodeWhitten; FaceBlurActivity answers its own code.
    public int doneResultCode = 500;

    //region Bitmap Compose

    public static Bitmap composeImage(WhittenFaceActivity activity)
    {
        // Draws the lower view's current bitmap and then the overlay at the origin into a new
        // bitmap the photo's size, so stroked holes show the lower layer. The method is static but
        // reads all its input from the given activity.
        Bitmap combinedImages = Bitmap.createBitmap(
                activity.originalBitmap.getWidth(),
                activity.originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Bitmap baseBitmap = ((BitmapDrawable)activity.baseView.getDrawable())
                .getBitmap();

        Canvas canvas = new Canvas();
        canvas.setBitmap(combinedImages);
        canvas.drawBitmap(baseBitmap, 0f, 0f, null);
        canvas.drawBitmap(activity.resultBitmap, 0f, 0f, null);
        return combinedImages;
    }


    //endregion

    public TextViewPlus zoomLabel, applyLabel, eraseLabel;
    public ImageView zoomIcon, applyIcon, eraseIcon;
    public int inactiveColor, activeColor;

    // Runs the whitening filter over the bitmap; on failure the input is returned unchanged.
    public Bitmap applyWhitening(Bitmap bitmap)
    {
        try {
            BlushProcessor processor = new BlushProcessor();
            GpuImage gpuImage = new GpuImage(this);
            gpuImage.filter = processor.load(context);
            gpuImage.renderer.setFilter(gpuImage.filter);
            gpuImage.requestRender();

            gpuImage.bitmap = bitmap;
            gpuImage.renderer.setImageBitmap(bitmap, false);
            gpuImage.requestRender();
            // The filtered bitmap replaces the parameter, so the caller gets the filtered copy or,
            // after any exception, the same object it passed in.
            bitmap = gpuImage.getBitmapWithFilterApplied(bitmap);

            return bitmap;
        } catch (Exception ex) {

        }
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitten_face);
        context = this;


        AdBannerHelper.loadBanner(this , findViewById(R.id.llAdBanner));

        backButton=findViewById(R.id.backLL);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The extra must name a decodable file: decodeFile returns null otherwise, and getWidth
        // below would throw.
        imagePath = this.getIntent().getStringExtra("imagePath");
        originalBitmap = BitmapFactory.decodeFile(imagePath);
        bitmapWidth =  originalBitmap.getWidth();
        bitmapHeight =  originalBitmap.getHeight();



        zoomButton = findViewById(R.id.whitten_button_zoom_img);
        applyButton = findViewById(R.id.whitten_button_apply_whitten);
        eraseButtonLayout = findViewById(R.id.whitten_button_erasor_img);
        baseView = findViewById(R.id.whittenimg);
        drawView = findViewById(R.id.whittenimg1);
        doneButton = findViewById(R.id.whittenteeth_done_btn);
        drawView.setOnTouchListener(this);
        // Order matters here: initBrush sizes the overlay from bitmapWidth and bitmapHeight and
        // copies originalBitmap into it. Its showMode call also shows whittenBitmap, so the photo
        // and its filtered copy must both exist first.
        whittenBitmap = applyWhitening(originalBitmap);
        initBrush();

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/paprika.TTF");


        activeColor = getResources().getColor(R.color.drawable_active);
        inactiveColor = getResources().getColor(R.color.drawable_deactive);

        zoomIcon = findViewById(R.id.img_whittenZoom);
        applyIcon = findViewById(R.id.img_whittenApply);
        eraseIcon = findViewById(R.id.img_whittenErase);

        applyLabel = findViewById(R.id.txt_whittenApply);
        eraseLabel = findViewById(R.id.txt_whittenErase);
        zoomLabel = findViewById(R.id.txt_whittenZoom);
        TextViewPlus head = findViewById(R.id.txt_whittenEdit);



        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyIcon.setColorFilter(activeColor);
                applyLabel.setTextColor(activeColor);
                zoomIcon.setColorFilter(inactiveColor);
                zoomLabel.setTextColor(inactiveColor);

                eraseIcon.setColorFilter(inactiveColor);
                eraseLabel.setTextColor(inactiveColor);

                // Apply flattens the layers onto the whitened base through showMode(1, 1), so new
                // strokes reveal whitened pixels.
                hasEdits = true;
                zoomMode = false;
                showMode(1, 1);
            }
        });
        eraseButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyIcon.setColorFilter(inactiveColor);
                applyLabel.setTextColor(inactiveColor);
                zoomIcon.setColorFilter(inactiveColor);
                zoomLabel.setTextColor(inactiveColor);

                eraseIcon.setColorFilter(activeColor);
                eraseLabel.setTextColor(activeColor);

                // Mode 2 puts the original under the flattened overlay, so strokes now reveal
                // unwhitened pixels and undo earlier whitening.
                hasEdits = true;
                zoomMode = false;
                showMode(1, 2);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Without edits, imagePath is still the input path, so the caller gets the
                // untouched file back.
                if (hasEdits) {

                    // When a loaded interstitial exists, composing, saving and finishing happen in
                    // the ad callback onAdClosed(), once the ad is closed.
                    if (  SplashScreen.sharedInterstitialAd != null && SplashScreen.sharedInterstitialAd.isLoaded())
                    {
                        SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener()
                        {
                            @Override
                            public void onAdClosed() {
                                AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                                resultBitmap = composeImage(WhittenFaceActivity.this);
                                imagePath = saveTempPng(resultBitmap);
                                finishWithResult(imagePath);

                            }

                            @Override
                            public void onAdClicked() {

                            }

                            @Override
                            public void onAdFailedToLoad(int errorId) {
                                AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            }

                            @Override
                            public void onAdOpened() {

                            }

                            @Override
                            public void onAdLoaded() {
                                Log.e("onAdLoaded: ","Admopb ad ;load");
                            }

                            @Override
                            public void onAdImpression() {

                            }
                        });
                        SplashScreen.sharedInterstitialAd.delegate.show();
                        return;
                    }
                    else {
                        // No ad is ready, so a new loader starts loading one for a later press,
                        // while this press composes and saves at once.
                        SplashScreen.sharedInterstitialAd =new AdLoader(WhittenFaceActivity.this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);

                        resultBitmap = composeImage(WhittenFaceActivity.this);
                        imagePath = saveTempPng(resultBitmap);

                    }

                }

                  // Reached with no edits or after the no-ad branch; on the ad branch the return
                  // above leaves finishing to onAdClosed.
                  finishWithResult(imagePath);
            }
        });
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyIcon.setColorFilter(inactiveColor);
                applyLabel.setTextColor(inactiveColor);
                zoomIcon.setColorFilter(activeColor);
                zoomLabel.setTextColor(activeColor);

                eraseIcon.setColorFilter(inactiveColor);
                eraseLabel.setTextColor(inactiveColor);

                // Zoom only switches the mode on; pressing it again leaves zoomMode true until
                // apply or erase is pressed.
                if (!zoomMode)
                {
                    zoomMode = true;
                }
            }
        });
        RelativeLayout adLayout = findViewById(R.id.rl_ad);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Every touch counts as an edit, pan and zoom touches included.
        hasEdits = true;
        ImageViewTouchAndDraw draw = (ImageViewTouchAndDraw) v;


        // Both views get the same event in IMAGE mode, so their matrices move together and the
        // overlay stays aligned with the base. An IllegalArgumentException from the views is
        // swallowed and the event is reported as unhandled.
        if (zoomMode)
        {
            draw.setScaleType(ImageView.ScaleType.MATRIX);
            baseView.setScaleType(ImageView.ScaleType.MATRIX);
            try
            {
                baseView.setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
                drawView
                        .setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
                baseView.onTouchEvent(event);
                return draw.onTouchEvent(event);
            }
            catch (IllegalArgumentException ex)
            {
                return false;
            }
        }


        //Set canvas matrix
        Matrix imgMatrix = new Matrix();
        // These steps map view coordinates to bitmap pixels: subtract the image translation, then
        // scale by the inverse matrix's scale entries. With scale 2 and translation (100, 50), a
        // touch at (300, 250) becomes (200, 200) and then (100, 100). Only the translation and
        // scale entries are read.
        Matrix invMatrix = new Matrix(draw.getImageMatrix());
        imgMatrix.reset();
        float[] values = new float[9];
        invMatrix.getValues(values);
        invMatrix.invert(invMatrix);
        float[] imgvalues = new float[9];
        invMatrix.getValues(imgvalues);
        imgMatrix.postTranslate(-values[2],-values[5]);
        imgMatrix.postScale(imgvalues[0],imgvalues[4]);
        myCanvas.setMatrix(imgMatrix);

        //Drawing
        int action = event.getAction();


        if (action  == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();


            strokePath.reset();
            strokePath.moveTo(x, y);
            lastX = x;
            lastY = y;
            // The width of 55 replaces initBrush's 30 and is in view units; the canvas matrix
            // scales it, so at zoom 2 it covers 27.5 bitmap pixels.
            brushPaint.setStrokeWidth(55);
            Log.e("onTouchEvent","000000000000000");


        } else if (action == MotionEvent.ACTION_MOVE) {
            Log.e("onTouchEvent","2222222222222");

            float x = event.getX();
            float y = event.getY();
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            // Moves under one pixel on both axes are skipped, and lastX and lastY then stay put.
            if (dx >= 1 || dy >= 1)
            {
                // Each segment curves from the previous midpoint, through the last point, to the
                // new midpoint, and is drawn at once; the path then restarts at that midpoint.
                // From last (10, 10) to (14, 12), the segment ends at (12, 11).
                strokePath.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
                myCanvas.drawPath(strokePath, brushPaint);
                strokePath.reset();
                strokePath.moveTo((x + lastX)/2, (y + lastY)/2);
                lastX = x;
                lastY = y;
            }




        } else

        if (action == MotionEvent.ACTION_UP)
        {
            // Lifting ends the stroke; any action other than down, move or up draws nothing.
            strokePath.reset();
            Log.e("onTouchEvent","1111111111111");


        }

        // The overlay is set again on every event so that the view shows what was just drawn into
        // resultBitmap.
        draw.setImageBitmap(resultBitmap);

        return true;
    }

    public String saveTempPng(Bitmap out)
    {

        // The file name is appended directly, so PathConfig.directory must end with a separator
        // for the file to land inside it.
        String path = PathConfig.directory;
        File tempDir = new File(path);
        tempDir.mkdirs();
        try {

             // This assignment updates the imagePath field as well as giving the return value.
             imagePath = path + "temp.png";

            tmpFile = new File(imagePath);
            // The old file is deleted and a new one created, so each save overwrites the single
            // temp.png.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            tmpFile.createNewFile();

            OutputStream fOut = new BufferedOutputStream(
                    new FileOutputStream(tmpFile));
            try {
                out.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }


            return imagePath;


        } catch (FileNotFoundException e) {
            // Handled below, as any failed write.

        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a failed write the unwritten file is removed and its path returned;
        // finishWithResult then finds no file and keeps the screen open.
        tmpFile.delete();
        return imagePath;
    }

    public void showMode(int apply, int mode) {
        // The first call after initBrush hands the bitmaps to the views through setImageBitmap(bitmap, true); later
        // calls use setImageBitmap. Any mode other than 1 or 2 returns without touching drawView.
        if (pendingInit) {
            pendingInit = false;

            switch (mode) {
                case 1:
                    baseView.setImageBitmap(whittenBitmap, true);
                    break;
                case 2:
                    baseView.setImageBitmap(originalBitmap, true);
                    break;
                default:
                    return;
            }
            drawView.setImageBitmap(resultBitmap, true);

        }else {

            if (apply != 0) {
                // Both view drawables are flattened before the views switch, so strokes made on
                // the current base are baked into the new overlay.
                Bitmap baseBitmap = ((BitmapDrawable) baseView.getDrawable()).getBitmap();
                Bitmap drawBitmap = ((BitmapDrawable) drawView.getDrawable()).getBitmap();
                mergeBitmaps(baseBitmap, drawBitmap);
            }

            switch (mode) {
                case 1:
                    baseView.setImageBitmap(whittenBitmap);
                    break;
                case 2:
                    baseView.setImageBitmap(originalBitmap);
                    break;
                default:
                    return;
            }
            drawView.setImageBitmap(resultBitmap);
            drawView.setOnTouchListener(this);
        }

    }

    public void mergeBitmaps(Bitmap bottom, Bitmap top) {
        if (mergedBitmap != null) {
            mergedBitmap.recycle();
            mergedBitmap = null;
        }
        // The merged bitmap is always sized from the decoded photo, not from the two inputs.
        mergedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        mergeCanvas = new Canvas();
        mergeCanvas.setBitmap(mergedBitmap);
        mergeCanvas.drawBitmap(bottom, 0f, 0f, null);
        // The top bitmap passed by showMode is the current resultBitmap, so it must be drawn here
        // before it is recycled below.
        mergeCanvas.drawBitmap(top, 0f, 0f, null);

        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;

            // The overlay becomes a fresh bitmap that receives the flattened image, so later
            // strokes cut through it to the newly shown base.
            resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        myCanvas = new Canvas();
        myCanvas.setBitmap(resultBitmap);
        myCanvas.drawBitmap(mergedBitmap, 0f, 0f, null);
    }

    public final void finishWithResult(String imgPath) {
        File file = new File(imgPath);
        if (file.exists()) {
            // The result carries a file URI to the saved image, not the bitmap.
            Uri result = Uri.fromFile(file);
            Intent i = new Intent();
            i.setData(result);
            // Done answers the editor's request code for this screen (whitening 500), which it
            // reloads from; back answers 0, a cancel.
            setResult(doneResultCode, i);
            hasEdits = false;
            finish();
        }
    }

    public void initBrush() {
        brushPaint =  new Paint();
        // Alpha 0 with DST_IN scales the destination by the stroke's alpha, so the overlay turns
        // transparent wherever the stroke covers it. The blur mask softens that coverage, leaving
        // partial transparency at the stroke edges.
        brushPaint.setAlpha(0x00);
        brushPaint.setXfermode (new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        brushPaint.setAntiAlias(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeWidth(30);
        brushPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        brushPaint.setFilterBitmap(false);

        strokePath = new Path();

        // The overlay starts as an exact copy of the photo, so nothing looks changed until strokes
        // open holes in it.
        resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        myCanvas = new Canvas();
        myCanvas.setBitmap(resultBitmap);
        myCanvas.drawBitmap(originalBitmap, 0f, 0f, null);
        // pendingInit makes this first showMode hand the bitmaps to the views without merging
        // anything.
        pendingInit = true;
        showMode(0, defaultMode);

    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        hasEdits = false;
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled only while still live and then cleared, so a repeated call finds
        // null.
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
            System.gc();
        }
        if (sharedBitmap != null && !sharedBitmap.isRecycled()) {
            sharedBitmap.recycle();
            sharedBitmap = null;
            System.gc();
        }
        if (mergedBitmap != null && !mergedBitmap.isRecycled()) {
            mergedBitmap.recycle();
            mergedBitmap = null;
            System.gc();
        }
        if (whittenBitmap != null && !whittenBitmap.isRecycled()) {
            whittenBitmap.recycle();
            whittenBitmap = null;
            System.gc();
        }
        // When filtering failed, this is the object already recycled as whittenBitmap, and the
        // isRecycled check skips it.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
            System.gc();
        }

    }

}
