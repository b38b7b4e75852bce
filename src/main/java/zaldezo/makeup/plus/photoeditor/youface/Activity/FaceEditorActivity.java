/*
 * Shows a photo for face editing. onCreate loads the image named by the imagePath extra, scaled to
 * screen width, writes a temporary PNG copy, displays it and starts FaceDetectTask, which runs
 * dlib face detection off the main thread and fills the static faceBounds, faceRect and
 * faceLandmarks. Taps arrive at onClick, which either tints the main image with an
 * EffectFilterHelper filter or starts a makeup screen for a result, passing the current imagePath.
 * onActivityResult swaps in the returned bitmap, and the done button captures the saveFrame view,
 * writes it as a JPEG and opens ShareActivity. Effect, lips, blush and done taps can first show
 * the ad held in SplashScreen.sharedInterstitialAd, deferring their action until it closes.
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zaldezo.makeup.plus.photoeditor.youface.R;

import app.blush.FaceLandmark;
import app.blush.PathConfig;
import app.blush.PhotoFileHelper;

import common.AdBannerHelper;
import helpers.MediaScanCompletionListener;
import helpers.ScanTracker;

import effects.EffectFilterHelper;

import util.AdHelper;

import listeners.ErrorReportRunnable;

import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ads.AdConfig;
import ads.AdEventListener;
import ads.AdLoader;

/**
 * Registers itself as the click listener for the effect thumbnails, the seven tool layouts, the
 * back layout and the popup button, so a single onClick dispatches on view id; the done button
 * alone gets its own anonymous listener in onCreate.
 */
public class FaceEditorActivity extends Activity implements View.OnClickListener {

    /**
     * Path of the image being edited: first the imagePath extra, then the temporary PNG written in
     * onCreate, then whatever loadBitmapFromIntent reads back from a result. Every tool screen is
     * started with this value under the imagePath extra, so each launch sends the most recently
     * loaded image.
     */
    public static String imagePath;


    /**
     * Detected landmark points, one FaceLandmark per point carrying its index inside its own face;
     * recreated empty in onCreate, appended to by FaceDetectTask on a background thread and
     * cleared on back press.
     */
    public static List<FaceLandmark> faceLandmarks;
    /**
     * Left, top, right and bottom of a detected face in currentBitmap pixels; with several faces
     * the last one written wins, and with none all four stay 0.
     */
    public static int[] faceBounds;


    /**
     * Same four bounds as faceBounds in Rect form, written in the same loop; a fresh Rect has
     * every side at 0, so isEmpty() is true when no face was found.
     */
    public static Rect faceRect;


    /**
     * Capture of saveFrame made by the done button just before it is written to storage; being
     * static, the last capture stays reachable from the class after ShareActivity is started.
     */
    public static Bitmap savedBitmap;
    /**
     * Effect thumbnail buttons: onCreate tints each with its own EffectFilterHelper call, and
     * onClick applies that same call to editorImageView, so a thumbnail previews the look its tap
     * gives.
     */
    public ImageView effect16View;
    public ImageView effect17View;
    public ImageView effect18View;
    public ImageView effect19View;
    public ImageView effect2View;
    public ImageView effect20View;
    public ImageView effect21View;
    public ImageView effect22View;
    public ImageView effect4View;
    public ImageView effect5View;
    public ImageView effect6View;
    public ImageView effect7View;
    public ImageView effect9View;
    /**
     * Thumbnail that restores the unfiltered look; it and editorImageView both receive an identity
     * color matrix.
     */
    public ImageView effectOriginalView;
    /**
     * Done button; it has its own listener in onCreate instead of going through onClick.
     */
    public LinearLayout doneButton;
    /**
     * Popup button bound in setupPopup; the tail of onClick hides and disables it after any case
     * that breaks out of the switch.
     */
    public LinearLayout popupButton;
    public LinearLayout layoutEffect;
    public LinearLayout layoutBlur;
    public LinearLayout layoutBlush;
    public LinearLayout layoutEyes;
    public LinearLayout layoutFoundation;
    public LinearLayout layoutLips;
    public LinearLayout layoutWhitten;
    /**
     * Bitmap shown in editorImageView and read by FaceDetectTask; when a tool screen returns, this
     * one is recycled before the new one is loaded, so nothing else may still be drawing it at
     * that point.
     */
    public Bitmap currentBitmap;
    /**
     * Folder path built in onCreate; onActivityResult creates the folder for request 123 and the
     * done button logs it, while saveBitmapToGallery writes to a different folder.
     */
    public String saveDirPath;
    public TextView blurText;
    public TextView blushText;
    public TextView eyesText;
    public TextView foundationText;
    public TextView lipsText;
    public TextView whittenText;
    public TextView frameText;
    /**
     * Effect thumbnail strip: layoutEffect toggles it between VISIBLE and GONE, and every tool
     * launch sets it to GONE first.
     */
    public HorizontalScrollView effectsScrollView;
    public Context context;
    /**
     * File for saveDirPath, built in onCreate; the folder is only made on disk when
     * onActivityResult handles request 123.
     */
    public File saveDir;
    public ImageView editorImageView;
    public ImageView popUpImageView;
    public ImageView blurIcon;
    public ImageView blushIcon;
    public ImageView eyesIcon;
    public ImageView foundationIcon;
    public ImageView lipsIcon;
    public ImageView whittenIcon;
    public ImageView frameIcon;
    public ImageView effect1View;
    public ImageView effect14View;
    public ImageView effect15View;
    /**
     * Request codes for the tool screens; lips, blush and foundation share requestCodeLips.
     * onActivityResult matches the result code against these five values, and none of 100 to 500
     * equals RESULT_OK (-1) or RESULT_CANCELED (0), so its reload branch never overlaps the other
     * two.
     */
    public int requestCodeEditor = 300;
    public int requestCodeBlur = 400;
    public int requestCodeEyes = 100;
    public int requestCodeLips = 200;
    public int requestCodeWhitten = 500;
    /**
     * Tints for the selected and unselected tool icon and label; both stay 0 until initViews reads
     * them from resources, so the highlight code needs initViews to have run.
     */
    public int colorActive;
    // counts taps; an interstitial is offered on every fourth one
    public int clickCount = 0;
    public Animation popupAnimation;
    public FrameLayout saveFrame;
    /**
     * Counts tool screen launches, including the ones started from an ad's close callback.
     */
    public int launchCount = 0;
    /**
     * Platform API level, read in onCreate and again in deleteMediaFile, where it picks how the
     * media scanner is told about a leftover file.
     */
    public int sdkVersion;
    public int colorInactive;
    /**
     * Model file path; doInBackground sets it to shape_detector.dat in the app's private files
     * folder before copyModelFromRaw or FaceDet read it, so copyModelFromRaw must not run before
     * the task has set it.
     */
    public String shapeFilePath;

    /**
     * Streams the raw model into shapeFilePath in 4 KB chunks; shapeFilePath has to be set before
     * this is called. A failed copy is deleted, so the next launch copies the model again.
     */
    public void copyModelFromRaw() {
        // Try-with-resources closes both streams before the catch block runs, so the partial file
        // is already closed when the catch deletes it.
        try (InputStream modelStream = getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);
             FileOutputStream fileOutputStream = new FileOutputStream(shapeFilePath)) {
            byte[] buffer = new byte[4096];
            while (true) {
                // read fills up to 4096 bytes per call; a 10,000 byte model would be copied as
                // chunks of 4096, 4096 and 1808.
                int read = modelStream.read(buffer);
                // read returns -1 at end of stream and never 0 for a non-empty buffer, so this
                // ends the loop only once the resource is exhausted.
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            new File(shapeFilePath).delete();
        }
    }

    /**
     * Reads the bitmap from the intent's data URI through MediaStore and records the URI path in
     * imagePath. With no data URI it returns null and leaves imagePath as it was; if reading the
     * URI throws, it falls back to decoding the file named by the path extra plus temp.png, and
     * decodeFile returns null when that file cannot be decoded.
     */
    public final Bitmap loadBitmapFromIntent(Intent intent) {
        Bitmap bitmap = null;
        try {
            Uri data = intent.getData();
            Log.e("GetImageImageRemaker", "========>" + data);
            if (data != null) {
                // getBitmap decodes the image at its stored size, with none of the screen-width
                // scaling onCreate applies.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data);
                imagePath = data.getPath().toString();
                Log.e("bitmap", "========>" + bitmap);
            }
        } catch (Exception e) {
            // The extra is joined to temp.png with no separator, so a path extra of /data/tmp/
            // gives /data/tmp/temp.png while /data/tmp would give /data/tmptemp.png.
            imagePath = intent.getStringExtra("path") + "temp.png";
            Log.e("imagepath new", "========>" + imagePath);
            bitmap = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath(), new BitmapFactory.Options());
        }
        return bitmap;
    }

    /**
     * Renders the view and its children into a new bitmap of the view's size. The view must
     * already be laid out, since a width or height of 0 makes Bitmap.createBitmap throw; at 4
     * bytes per ARGB_8888 pixel a 1080 by 1440 view takes 6,220,800 bytes, about 6.2 MB.
     */
    public final Bitmap captureView(View view) {
        Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(createBitmap));
        return createBitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a fixed folder under external storage, named
     * from a yyyyMMdd_HHmmss timestamp, such as 20240101_120000.jpeg, and records the absolute
     * path in AdBannerHelper.imagePath for later screens.
     */
    public final void saveBitmapToGallery(Bitmap bitmap) {
        String str;
        Log.v("TAG", "saveImageInCache is called");
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File folder = new File(externalStorageDirectory.getAbsolutePath() + "/Beauty Camera - Sweet Camera & You Face Selfie");
        // mkdirs returns false when the folder already exists and the result is ignored; a folder
        // that cannot be made shows up as the FileOutputStream failure below.
        folder.mkdirs();
        // Names resolve to the second, so two saves within the same second get the same name and
        // the later write replaces the earlier file.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
        File imageFile = new File(folder, fileName);
        // The file URI string is only logged.
        str = "file://" + imageFile.getAbsolutePath();
        // The shared path is set before anything is written, so it names the intended file even
        // when the write below fails.
        AdBannerHelper.imagePath = externalStorageDirectory.getAbsolutePath() + "/Beauty Camera - Sweet Camera & You Face Selfie/" + fileName;
        Log.d("cache uri=", str);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            try {
                // JPEG keeps no alpha channel, so any transparency in the capture is lost in the
                // saved file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                // Closing in finally releases the file even if compress or flush throws; the
                // exception then reaches the outer catch.
                fileOutputStream.close();
            }
            // The scan request is sent only after the stream is closed, so the scanner sees the
            // finished file.
            getApplicationContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(imageFile)));
        } catch (Exception e) {
            // Failures are only printed; the done button still opens ShareActivity afterwards.
            e.printStackTrace();
        }
    }

    /**
     * Marks blush as the selected tool: its icon and label take colorActive and the other six icon
     * and label pairs take colorInactive.
     */
    public final void highlightBlush() {
        this.lipsIcon.setColorFilter(this.colorInactive);
        this.blushIcon.setColorFilter(this.colorActive);
        this.blurIcon.setColorFilter(this.colorInactive);
        this.foundationIcon.setColorFilter(this.colorInactive);
        this.whittenIcon.setColorFilter(this.colorInactive);
        this.eyesIcon.setColorFilter(this.colorInactive);
        this.lipsText.setTextColor(this.colorInactive);
        this.eyesText.setTextColor(this.colorInactive);
        this.blushText.setTextColor(this.colorActive);
        this.blurText.setTextColor(this.colorInactive);
        this.foundationText.setTextColor(this.colorInactive);
        this.whittenText.setTextColor(this.colorInactive);
        this.frameIcon.setColorFilter(this.colorInactive);
        this.frameText.setTextColor(this.colorInactive);
    }

    /**
     * Same pattern as highlightBlush with lips as the selected pair; called both on a direct lips
     * tap and from the ad close callback.
     */
    public final void highlightLips() {
        this.lipsIcon.setColorFilter(this.colorActive);
        this.blushIcon.setColorFilter(this.colorInactive);
        this.blurIcon.setColorFilter(this.colorInactive);
        this.foundationIcon.setColorFilter(this.colorInactive);
        this.whittenIcon.setColorFilter(this.colorInactive);
        this.eyesIcon.setColorFilter(this.colorInactive);
        this.lipsText.setTextColor(this.colorActive);
        this.eyesText.setTextColor(this.colorInactive);
        this.blushText.setTextColor(this.colorInactive);
        this.blurText.setTextColor(this.colorInactive);
        this.foundationText.setTextColor(this.colorInactive);
        this.whittenText.setTextColor(this.colorInactive);
        this.frameIcon.setColorFilter(this.colorInactive);
        this.frameText.setTextColor(this.colorInactive);
    }

    /**
     * Binds the popup button and image, sizes the image from the done drawable and loads the scale
     * animation; onClick's tail later uses popupButton and popupAnimation, so this has to run in
     * onCreate before any click.
     */
    public final void setupPopup() {
        this.popupButton = findViewById(R.id.popupButton);
        this.popupAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        this.popUpImageView = findViewById(R.id.popUpImageView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap doneIcon = BitmapFactory.decodeResource(getResources(), R.drawable.done);
        // Width and height both come from the drawable's width, so the image area is square: a 100
        // px wide icon gives 120 by 120, with the int cast dropping any fraction.
        layoutParams.width = (int) (doneIcon.getWidth() * 1.2f);
        layoutParams.height = (int) (1.2f * doneIcon.getWidth());
        this.popUpImageView.setLayoutParams(layoutParams);
        this.popupButton.setOnClickListener(this);
        // The infinite repeat takes effect once the animation is started on a view; onClick's tail
        // cancels and resets it.
        this.popupAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Binds the tool icons and labels and reads the two highlight colors; the highlight methods
     * and the tool cases in onClick rely on every one of these fields being set here.
     */
    public final void initViews() {
        Typeface.createFromAsset(getAssets(), "fonts/paprika.TTF");
        // getColor resolves the color resource to a packed ARGB int, used directly as a tint and a
        // text color.
        this.colorActive = getResources().getColor(R.color.drawable_active);
        this.colorInactive = getResources().getColor(R.color.drawable_deactive);
        this.eyesIcon = findViewById(R.id.img_eyes);
        this.lipsIcon = findViewById(R.id.img_lips);
        this.blushIcon = findViewById(R.id.img_blush);
        this.blurIcon = findViewById(R.id.img_blur);
        this.whittenIcon = findViewById(R.id.img_whitten);
        this.foundationIcon = findViewById(R.id.img_foundation);
        this.frameIcon = findViewById(R.id.img_frame);
        LinearLayout backLayout = findViewById(R.id.backLL);
        // onClick answers backLL with onBackPressed; the top bar's Back button reaches it here.
        backLayout.setOnClickListener(this);
        this.eyesText = findViewById(R.id.txt_eyes);
        this.lipsText = findViewById(R.id.txt_lips);
        this.blushText = findViewById(R.id.txt_blush);
        this.blurText = findViewById(R.id.txt_blur);
        this.whittenText =  findViewById(R.id.txt_whitten);
        this.frameText =  findViewById(R.id.txt_frame);
        TextView textView = findViewById(R.id.txt_editor);
        this.foundationText = findViewById(R.id.txt_foundation);
    }

    /**
     * Handles returns from the tool screens and from request 123. The first branch tests
     * resultCode, not requestCode, so a returned image is taken only when the screen finishes with
     * one of the five request code values as its result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == this.requestCodeEditor || resultCode == this.requestCodeBlur || resultCode == this.requestCodeLips || resultCode == this.requestCodeEyes || resultCode == this.requestCodeWhitten) {
            // The old bitmap is recycled before the replacement is loaded so the two full images
            // are not held at once; System.gc only asks for a collection.
            if (!(this.currentBitmap == null || this.currentBitmap.isRecycled())) {
                this.currentBitmap.recycle();
                this.currentBitmap = null;
                System.gc();
            }
            // loadBitmapFromIntent also updates imagePath, so the next tool screen receives the
            // returned image; when the intent has no data URI, null is shown.
            this.currentBitmap = loadBitmapFromIntent(data);
            this.editorImageView.setImageBitmap(this.currentBitmap);
        }
        // On cancel the current bitmap is set again, redrawing the unchanged image.
        if (resultCode == RESULT_CANCELED) {
            this.editorImageView.setImageBitmap(this.currentBitmap);
        }
        // RESULT_OK is -1, so this never overlaps the branch above; it makes saveDir, asks the
        // media scanner to index the path from the returned extra and shows the saved toast.
        if (resultCode == RESULT_OK && requestCode == 123) {
            if (!this.saveDir.exists()) {
                this.saveDir.mkdirs();
            }
            String stringExtra = data.getStringExtra("");
            this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + stringExtra)));
            Toast.makeText(this, getString(R.string.photo_saved_toast_string), Toast.LENGTH_LONG).show();
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // faceLandmarks is cleared here and recreated in onCreate, so the next editor starts
            // with an empty list.
            faceLandmarks.clear();
            if (!(this.currentBitmap == null || this.currentBitmap.isRecycled())) {
                this.currentBitmap.recycle();
                this.currentBitmap = null;
                System.gc();
            }
            // PathConfig.tempDirPath is the folder onCreate passed to saveTempPng, so the
            // temporary copy goes with it.
            File file = new File(PathConfig.tempDirPath);
            if (file.exists()) {
                deleteMediaFile(file);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Order matters: the static detection state is reset, the image is loaded and copied to a
     * temporary PNG, views are bound, and only then is FaceDetectTask started, since it reads
     * currentBitmap. Any exception inside the try, such as an unreadable image, shows a toast and
     * finishes the activity.
     */
    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.activity_face_edit);
        saveFrame = findViewById(R.id.mainframforsave);

        LinearLayout llAdBanner = findViewById(R.id.llAdBanner);
        // Fills the banner container through AdBannerHelper.
        AdBannerHelper.loadBanner(this, llAdBanner);
        this.effectOriginalView = findViewById(R.id.ef_original);
        this.effect1View = findViewById(R.id.ef1);
        this.effect2View = findViewById(R.id.ef2);
        this.effect4View = findViewById(R.id.ef4);
        this.effect5View = findViewById(R.id.ef5);
        this.effect6View = findViewById(R.id.ef6);
        this.effect7View = findViewById(R.id.ef7);
        this.effect9View = findViewById(R.id.ef9);
        this.effect14View = findViewById(R.id.ef14);
        this.effect15View = findViewById(R.id.ef15);
        this.effect16View = findViewById(R.id.ef16);
        this.effect17View = findViewById(R.id.ef17);
        this.effect18View = findViewById(R.id.ef18);
        this.effect19View = findViewById(R.id.ef19);
        this.effect20View = findViewById(R.id.ef20);
        this.effect21View = findViewById(R.id.ef21);
        this.effect22View = findViewById(R.id.ef22);
        this.effectOriginalView.setOnClickListener(this);
        this.effect1View.setOnClickListener(this);
        this.effect2View.setOnClickListener(this);
        this.effect4View.setOnClickListener(this);
        this.effect5View.setOnClickListener(this);
        this.effect6View.setOnClickListener(this);
        this.effect7View.setOnClickListener(this);
        this.effect9View.setOnClickListener(this);
        this.effect14View.setOnClickListener(this);
        this.effect15View.setOnClickListener(this);
        this.effect16View.setOnClickListener(this);
        this.effect17View.setOnClickListener(this);
        this.effect18View.setOnClickListener(this);
        this.effect19View.setOnClickListener(this);
        this.effect20View.setOnClickListener(this);
        this.effect21View.setOnClickListener(this);
        this.effect22View.setOnClickListener(this);
        // This 4 by 5 color matrix has 1 on the diagonal and 0 in the offset column, an identity
        // transform that leaves every channel unchanged.
        this.effectOriginalView.setColorFilter(new ColorMatrixColorFilter(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f}));
        // Each preview gets the same filter call that onClick later applies to editorImageView.
        EffectFilterHelper.applyEffect1(this.effect1View);
        EffectFilterHelper.applyEffect2(this.effect2View);
        EffectFilterHelper.applyEffect4(this.effect4View);
        EffectFilterHelper.applyEffect5(this.effect5View);
        EffectFilterHelper.applyEffect6(this.effect6View);
        EffectFilterHelper.applyEffect7(this.effect7View);
        EffectFilterHelper.applyEffect9(this.effect9View);
        EffectFilterHelper.applyEffect14(this.effect14View);
        EffectFilterHelper.applyEffect15(this.effect15View);
        EffectFilterHelper.applyEffect16(this.effect16View);
        EffectFilterHelper.applyEffect17(this.effect17View);
        EffectFilterHelper.applyEffect18(this.effect18View);
        EffectFilterHelper.applyEffect19(this.effect19View);
        EffectFilterHelper.applyEffect20(this.effect20View);
        EffectFilterHelper.applyEffect21(this.effect21View);
        EffectFilterHelper.applyEffect22(this.effect22View);
        this.context = this;
        // Static detection state is replaced for every new instance, so landmarks from a previous
        // photo do not carry over.
        faceLandmarks = new ArrayList<>();
        faceBounds = new int[4];
        faceRect = new Rect();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen width in pixels becomes the target width for loadScaledBitmap below.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.sdkVersion = Build.VERSION.SDK_INT;
        PhotoFileHelper photoFileHelper = new PhotoFileHelper();
        // The incoming path is read before scaling; it is overwritten with the temporary copy's
        // path two steps later.
        imagePath = getIntent().getStringExtra("imagePath");
        this.saveDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IsofFaceBeauty";
        this.saveDir = new File(this.saveDirPath);
        try {
            this.editorImageView = findViewById(R.id.editor_image_view);
            this.doneButton = findViewById(R.id.facetuneditor_done_btn);
            // Scaled to displayMetrics.widthPixels, for example 1080 on a screen 1080 px wide.
            this.currentBitmap = photoFileHelper.loadScaledBitmap(imagePath, displayMetrics.widthPixels);
            // From here on imagePath points at the temporary PNG inside PathConfig.tempDirPath,
            // which onBackPressed deletes.
            imagePath = photoFileHelper.saveTempPng(PathConfig.tempDirPath, this.currentBitmap);
            this.editorImageView.setImageBitmap(this.currentBitmap);
            // initViews and setupPopup must run before any click, as onClick writes to the icons,
            // labels and popup fields they set.
            initViews();
            setupPopup();
            this.layoutEffect = findViewById(R.id.layoutEffect);
            this.layoutLips = findViewById(R.id.layoutLips);
            this.layoutEyes = findViewById(R.id.layoutEyes);
            this.layoutBlush = findViewById(R.id.layoutBlush);
            this.layoutWhitten = findViewById(R.id.layoutWhitten);
            this.layoutBlur = findViewById(R.id.layoutBlur);
            this.layoutFoundation = findViewById(R.id.layoutFoundation);
            this.layoutEffect.setOnClickListener(this);
            this.layoutLips.setOnClickListener(this);
            this.layoutEyes.setOnClickListener(this);
            this.layoutBlush.setOnClickListener(this);
            this.layoutWhitten.setOnClickListener(this);
            this.layoutBlur.setOnClickListener(this);
            this.layoutFoundation.setOnClickListener(this);
            this.effectsScrollView = findViewById(R.id.horizontalscroll);
            // Started after currentBitmap is set, because the task detects faces on that bitmap.
            new FaceDetectTask().execute();
            this.doneButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Without a loaded shared ad, a new AdLoader starts loading and the save runs
                    // at once; with one, the save waits for the ad to close.
                    if (SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                        // The new loader's load runs alongside the save below, which does not wait
                        // for it.
                        SplashScreen.sharedInterstitialAd = new AdLoader(FaceEditorActivity.this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                        Log.e("savePath", "=====" + FaceEditorActivity.this.saveDirPath);
                        // The capture is taken at the moment of the tap, after whatever effects
                        // have been applied so far.
                        FaceEditorActivity.savedBitmap = FaceEditorActivity.this.captureView(FaceEditorActivity.this.saveFrame);
                        FaceEditorActivity.this.saveBitmapToGallery(FaceEditorActivity.savedBitmap);
                        // ShareActivity is started without extras; the saved path is left in
                        // AdBannerHelper.imagePath and the capture in savedBitmap.
                        FaceEditorActivity.this.startActivity(new Intent(FaceEditorActivity.this, ShareActivity.class));
                    } else {
                        SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                            @Override
                            public void onAdClicked() {
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdLoaded() {
                                Log.e("onAdLoaded: ", "Admopb ad ;load");
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // A failed load goes to AdHelper.reloadAd; the save runs only from
                                // onAdClosed.
                                AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            }

                            @Override
                            public void onAdImpression() {
                            }

                            @Override
                            public void onAdClosed() {
                                // On close a fresh load starts with a default AdConfig request,
                                // then the same capture, save and share steps as the no-ad path
                                // run.
                                SplashScreen.sharedInterstitialAd.delegate.loadAd(new AdConfig.AdConfigBuilder().build().request);
                                Log.e("savePath", "=====" + FaceEditorActivity.this.saveDirPath);
                                FaceEditorActivity.savedBitmap = FaceEditorActivity.this.captureView(FaceEditorActivity.this.saveFrame);
                                FaceEditorActivity.this.saveBitmapToGallery(FaceEditorActivity.savedBitmap);
                                FaceEditorActivity.this.startActivity(new Intent(FaceEditorActivity.this, ShareActivity.class));
                            }

                        });
                        // The listener is attached before show, so onAdClosed is in place when the
                        // ad is dismissed.
                        SplashScreen.sharedInterstitialAd.delegate.show();

                    }
                }
            });
        } catch (Exception e) {
            // Any failure during setup ends the screen with a short toast instead of leaving a
            // half-bound editor.
            Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Deletes a file or folder tree and keeps the media index in step. For a folder, each child is
     * first handled recursively, then its path is looked up in MediaStore; a found row is deleted
     * through the content resolver, otherwise the file is deleted and, if it still exists, the
     * scanner is told about it. Finally the file or now-empty folder itself is deleted.
     */
    public void deleteMediaFile(File file) {
        this.sdkVersion = Build.VERSION.SDK_INT;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                // The recursive call ends with child.delete(), so by the time the query runs the
                // child is normally gone from disk and the query removes any leftover media row.
                deleteMediaFile(child);
                String path = child.getPath();
                // Matches on the _data column, the stored absolute path, and asks only for the _id
                // column.
                Cursor query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data = ?", new String[]{path}, null);
                if (query.moveToFirst()) {
                    // Deletes by the content URI built from the matched row's _id.
                    getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, query.getLong(query.getColumnIndexOrThrow("_id"))), null, null);
                } else {
                    // No row matched: the file is deleted directly, and only if it survives is a
                    // rescan requested.
                    new File(path).delete();
                    ScanTracker scanTracker = new ScanTracker();
                    File remaining = new File(path);
                    if (remaining.exists()) {
                        // Above API 18 (JELLY_BEAN_MR2), MediaScannerConnection scans the path and
                        // reports to ScanTracker through the completion listener, and a scan-file
                        // broadcast is sent as well.
                        if (this.sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            MediaScannerConnection.scanFile(this, new String[]{remaining.toString()}, null, new MediaScanCompletionListener(scanTracker));
                            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            intent.setData(Uri.fromFile(remaining));
                            sendBroadcast(intent);
                        }
                        if (this.sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // At API 18 or lower, a media-mounted broadcast for the whole external
                            // storage root is sent instead.
                            sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }
                    }
                }
                // Closed inside the loop so each child's cursor is released before the next query.
                query.close();
            }
        }
        // Runs for plain files and folders alike; File.delete fails on a non-empty folder, so a
        // folder goes only once the loop above has emptied it.
        file.delete();
    }

    /**
     * Dispatches on view id. Effect cases and the layoutEffect show case return, skipping the tail
     * at the end; the other handled cases break and then hide and disable popupButton. The effect,
     * lips and blush cases all gate on the same clickCount, so taps on any of them advance one
     * shared count.
     */
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Nothing beyond the shared tail, which hides the popup button.
            case R.id.popupButton:
                break;
            // onBackPressed runs first; the tail then still hides the popup button.
            case R.id.backLL:
                onBackPressed();
                break;
            // Trace with clickCount 0: if the shared ad is loaded, the else branch shows it and
            // the effect waits for onAdClosed; if not, a new AdLoader is created, loading starts
            // and the effect is applied at once. With clickCount 1, 2 or 3 the effect is applied
            // at once with no ad work.
            case R.id.ef1:
                // Short-circuit order: a count not divisible by 4 skips the ad checks entirely,
                // and the null check guards the isLoaded call.
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        // Points the shared reference at a new loader, so a later gated tap may
                        // find a loaded ad.
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect1(this.editorImageView);
                } else {
                    // The effect is deferred to onAdClosed, so the image changes only after the ad
                    // is dismissed.
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failed load here only hands the ad to AdHelper.reloadAd; the
                            // effect is not applied in that case.
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            // Reloads for the next gated tap, then applies the effect.
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect1(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    // show is called only after the listener is attached.
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                // Counted in both branches, so taps 0, 4, 8 and so on are the gated ones.
                this.clickCount++;
                // return rather than break, so the popup tail is skipped.
                return;
            // Same flow as ef1 with applyEffect14; because clickCount is shared, a tap here after
            // three taps elsewhere is the gated one.
            case R.id.ef14:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect14(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect14(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                this.clickCount++;
                return;
            // Same flow with applyEffect15. Worked case: after taps on ef1, ef2 and layoutLips,
            // clickCount is 3, so this tap applies at once and leaves the count at 4, making the
            // next effect, lips or blush tap the gated one.
            case R.id.ef15:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect15(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect15(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                this.clickCount++;
                return;
            // Same flow with applyEffect16; on a gated tap with no loaded ad, the shared field is
            // pointed at a new AdLoader before the effect is applied.
            case R.id.ef16:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect16(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect16(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                this.clickCount++;
                return;
            // Same flow with applyEffect17.
            case R.id.ef17:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect17(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            // onAdLoaded only logs; it does not show the ad or apply the effect.
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect17(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                this.clickCount++;
                return;
            // Same flow with applyEffect18.
            case R.id.ef18:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect18(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            // The reload call comes before the effect, so the next load is
                            // requested first.
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect18(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                this.clickCount++;
                return;
            // Same flow with applyEffect19, the same call onCreate used on its thumbnail.
            case R.id.ef19:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect19(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect19(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                this.clickCount++;
                return;
            // Same flow with applyEffect2; a new listener object is made on every gated tap that
            // shows the ad.
            case R.id.ef2:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect2(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect2(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                this.clickCount++;
                return;
            // Same flow with applyEffect20.
            case R.id.ef20:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect20(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect20(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                // Incremented after both branches, so the gating test above always sees the count
                // from before this tap.
                this.clickCount++;
                return;
            // Same flow with applyEffect21; the opened, clicked and impression callbacks are
            // empty, so only load failure and close do anything.
            case R.id.ef21:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect21(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect21(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                this.clickCount++;
                return;
            // Same flow with applyEffect22.
            case R.id.ef22:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect22(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect22(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                this.clickCount++;
                return;
            // Same flow with applyEffect4.
            case R.id.ef4:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect4(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect4(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                this.clickCount++;
                return;
            // Same flow with applyEffect5.
            case R.id.ef5:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect5(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect5(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }

                this.clickCount++;
                return;
            // Same flow with applyEffect6.
            case R.id.ef6:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect6(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect6(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                this.clickCount++;
                return;
            // Same flow with applyEffect7.
            case R.id.ef7:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect7(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect7(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                this.clickCount++;
                return;
            // Same flow with applyEffect9, the last of the gated effect cases.
            case R.id.ef9:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    EffectFilterHelper.applyEffect9(this.editorImageView);
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            EffectFilterHelper.applyEffect9(FaceEditorActivity.this.editorImageView);
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                this.clickCount++;
                return;
            // Puts the identity matrix on editorImageView, replacing the view's current color
            // filter; this case is never ad-gated and leaves clickCount unchanged.
            case R.id.ef_original:
                this.editorImageView.setColorFilter(new ColorMatrixColorFilter(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f}));
                return;
            // Selects blur, hides the effect strip and starts FaceBlurActivity for requestCodeBlur
            // with the current imagePath; not ad-gated and clickCount is untouched.
            case R.id.layoutBlur:
                this.lipsIcon.setColorFilter(this.colorInactive);
                this.blushIcon.setColorFilter(this.colorInactive);
                this.blurIcon.setColorFilter(this.colorActive);
                this.foundationIcon.setColorFilter(this.colorInactive);
                this.whittenIcon.setColorFilter(this.colorInactive);
                this.eyesIcon.setColorFilter(this.colorInactive);
                this.lipsText.setTextColor(this.colorInactive);
                this.eyesText.setTextColor(this.colorInactive);
                this.blushText.setTextColor(this.colorInactive);
                this.blurText.setTextColor(this.colorActive);
                this.foundationText.setTextColor(this.colorInactive);
                this.whittenText.setTextColor(this.colorInactive);
                this.frameIcon.setColorFilter(this.colorInactive);
                this.frameText.setTextColor(this.colorInactive);
                this.effectsScrollView.setVisibility(View.GONE);
                Intent intent3 = new Intent(this, FaceBlurActivity.class);
                intent3.putExtra("imagePath", imagePath);
                startActivityForResult(intent3, this.requestCodeBlur);
                this.launchCount++;
                break;
            // Gated like the effects; either at once or after the ad closes, blush is highlighted
            // and LipActivity is started for requestCodeLips with MakeupType.BLUSH under the
            // isBlushChecked extra.
            case R.id.layoutBlush:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    highlightBlush();
                    this.effectsScrollView.setVisibility(View.GONE);
                    intent = new Intent(this, LipActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    intent.putExtra("isBlushChecked", MakeupType.BLUSH);
                    startActivityForResult(intent, this.requestCodeLips);
                    this.launchCount++;
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdClosed() {
                            // Unlike the effect cases, the close callback starts the next load
                            // directly on the shared ad's delegate before launching the screen.
                            SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                            FaceEditorActivity.this.highlightBlush();
                            FaceEditorActivity.this.effectsScrollView.setVisibility(View.GONE);
                            Intent intent = new Intent(FaceEditorActivity.this, LipActivity.class);
                            intent.putExtra("imagePath", FaceEditorActivity.imagePath);
                            intent.putExtra("isBlushChecked", MakeupType.BLUSH);
                            FaceEditorActivity.this.startActivityForResult(intent, FaceEditorActivity.this.requestCodeLips);
                            FaceEditorActivity.this.launchCount++;
                        }

                        @Override
                        public void onAdImpression() {
                        }

                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();

                }
                // break, not return, so the popup tail runs after this case whether or not the ad
                // was shown.
                this.clickCount++;
                break;
            // Selects the frame icon and label, then toggles the effect strip.
            case R.id.layoutEffect:
                this.lipsIcon.setColorFilter(this.colorInactive);
                this.blushIcon.setColorFilter(this.colorInactive);
                this.blurIcon.setColorFilter(this.colorInactive);
                this.foundationIcon.setColorFilter(this.colorInactive);
                this.whittenIcon.setColorFilter(this.colorInactive);
                this.eyesIcon.setColorFilter(this.colorInactive);
                this.frameIcon.setColorFilter(this.colorActive);
                this.frameText.setTextColor(this.colorActive);
                this.lipsText.setTextColor(this.colorInactive);
                this.eyesText.setTextColor(this.colorInactive);
                this.blushText.setTextColor(this.colorInactive);
                this.blurText.setTextColor(this.colorInactive);
                this.foundationText.setTextColor(this.colorInactive);
                this.whittenText.setTextColor(this.colorInactive);
                // Showing the strip returns without the tail, so the popup button stays; hiding it
                // breaks and runs the tail.
                if (this.effectsScrollView.getVisibility() == View.GONE) {
                    this.effectsScrollView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    this.effectsScrollView.setVisibility(View.GONE);
                    break;
                }
            // Selects eyes, hides the strip and starts EyeActivity for requestCodeEyes; not
            // ad-gated.
            case R.id.layoutEyes:
                this.lipsIcon.setColorFilter(this.colorInactive);
                this.blushIcon.setColorFilter(this.colorInactive);
                this.blurIcon.setColorFilter(this.colorInactive);
                this.foundationIcon.setColorFilter(this.colorInactive);
                this.whittenIcon.setColorFilter(this.colorInactive);
                this.eyesIcon.setColorFilter(this.colorActive);
                this.lipsText.setTextColor(this.colorInactive);
                this.eyesText.setTextColor(this.colorActive);
                this.blushText.setTextColor(this.colorInactive);
                this.blurText.setTextColor(this.colorInactive);
                this.foundationText.setTextColor(this.colorInactive);
                this.whittenText.setTextColor(this.colorInactive);
                this.frameIcon.setColorFilter(this.colorInactive);
                this.frameText.setTextColor(this.colorInactive);
                this.effectsScrollView.setVisibility(View.GONE);
                Intent intent2 = new Intent(this, EyeActivity.class);
                intent2.putExtra("imagePath", imagePath);
                startActivityForResult(intent2, this.requestCodeEyes);
                this.launchCount++;
                break;
            // Selects foundation and starts LipActivity with MakeupType.FOUNDATION; it shares
            // requestCodeLips and LipActivity with lips and blush, and only the isBlushChecked
            // value differs.
            case R.id.layoutFoundation:
                this.lipsIcon.setColorFilter(this.colorInactive);
                this.blushIcon.setColorFilter(this.colorInactive);
                this.blurIcon.setColorFilter(this.colorInactive);
                this.foundationIcon.setColorFilter(this.colorActive);
                this.whittenIcon.setColorFilter(this.colorInactive);
                this.eyesIcon.setColorFilter(this.colorInactive);
                this.lipsText.setTextColor(this.colorInactive);
                this.eyesText.setTextColor(this.colorInactive);
                this.blushText.setTextColor(this.colorInactive);
                this.blurText.setTextColor(this.colorInactive);
                this.foundationText.setTextColor(this.colorActive);
                this.whittenText.setTextColor(this.colorInactive);
                this.frameIcon.setColorFilter(this.colorInactive);
                this.frameText.setTextColor(this.colorInactive);
                this.effectsScrollView.setVisibility(View.GONE);
                Intent intent4 = new Intent(this, LipActivity.class);
                intent4.putExtra("imagePath", imagePath);
                intent4.putExtra("isBlushChecked", MakeupType.FOUNDATION);
                startActivityForResult(intent4, this.requestCodeLips);
                this.launchCount++;
                break;
            // Gated like blush, with highlightLips and MakeupType.LIPCOLOR; on a tap that shows
            // the ad, the highlight and launch happen only in onAdClosed.
            case R.id.layoutLips:
                if (this.clickCount % 4 != 0 || SplashScreen.sharedInterstitialAd == null || !SplashScreen.sharedInterstitialAd.isLoaded()) {
                    if (this.clickCount % 4 == 0) {
                        SplashScreen.sharedInterstitialAd = new AdLoader(this);
                        SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                        SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    }
                    highlightLips();
                    this.effectsScrollView.setVisibility(View.GONE);
                    intent = new Intent(this, LipActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    intent.putExtra("isBlushChecked", MakeupType.LIPCOLOR);
                    startActivityForResult(intent, this.requestCodeLips);
                    this.launchCount++;
                } else {
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdClosed() {
                            SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                            FaceEditorActivity.this.highlightLips();
                            FaceEditorActivity.this.effectsScrollView.setVisibility(View.GONE);
                            Intent intent6 = new Intent(FaceEditorActivity.this, LipActivity.class);
                            intent6.putExtra("imagePath", FaceEditorActivity.imagePath);
                            intent6.putExtra("isBlushChecked", MakeupType.LIPCOLOR);
                            FaceEditorActivity.this.startActivityForResult(intent6, FaceEditorActivity.this.requestCodeLips);
                            FaceEditorActivity.this.launchCount++;
                        }
                    });
                    SplashScreen.sharedInterstitialAd.delegate.show();
                }

                // Counted whether or not the ad was shown, on the same counter as the effects and
                // blush.
                this.clickCount++;
                break;
            // Selects whitten, hides the strip and starts WhittenFaceActivity for
            // requestCodeWhitten; not ad-gated.
            case R.id.layoutWhitten:
                this.lipsIcon.setColorFilter(this.colorInactive);
                this.blushIcon.setColorFilter(this.colorInactive);
                this.blurIcon.setColorFilter(this.colorInactive);
                this.foundationIcon.setColorFilter(this.colorInactive);
                this.whittenIcon.setColorFilter(this.colorActive);
                this.eyesIcon.setColorFilter(this.colorInactive);
                this.lipsText.setTextColor(this.colorInactive);
                this.eyesText.setTextColor(this.colorInactive);
                this.blushText.setTextColor(this.colorInactive);
                this.blurText.setTextColor(this.colorInactive);
                this.foundationText.setTextColor(this.colorInactive);
                this.whittenText.setTextColor(this.colorActive);
                this.frameIcon.setColorFilter(this.colorInactive);
                this.frameText.setTextColor(this.colorInactive);
                this.effectsScrollView.setVisibility(View.GONE);
                Intent intent5 = new Intent(this, WhittenFaceActivity.class);
                intent5.putExtra("imagePath", imagePath);
                startActivityForResult(intent5, this.requestCodeWhitten);
                this.launchCount++;
                break;
            // Unhandled ids return without touching the popup button.
            default:
                return;
        }
        // Shared tail for the cases that break: stops and resets the popup animation, then hides
        // and disables the button so it takes no further taps.
        this.popupButton.clearAnimation();
        this.popupAnimation.cancel();
        this.popupAnimation.reset();
        this.popupButton.setVisibility(View.INVISIBLE);
        this.popupButton.setEnabled(false);
    }

    /**
     * Tool mode sent to LipActivity under the isBlushChecked extra; enums are Serializable, so
     * putExtra stores the value as a Serializable.
     */
    public enum MakeupType {
        LIPCOLOR,
        BLUSH,
        FOUNDATION
    }

    /**
     * Loads the landmark model and runs face detection on currentBitmap behind a blocking progress
     * dialog. onPreExecute and onPostExecute run on the main thread and doInBackground on a worker
     * thread, so the static detection fields are written off the main thread.
     */
    public class FaceDetectTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built with the outer activity as its context when the task object is created.
         */
        public ProgressDialog progressDialog = new ProgressDialog(FaceEditorActivity.this);
        public FaceEditorActivity activity = FaceEditorActivity.this;

        FaceDetectTask() {
        }

        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Please wait...");
            this.progressDialog.show();
            // setCancelable after show still applies, so the back key does not dismiss the dialog
            // while detection runs.
            this.progressDialog.setCancelable(false);
        }

        public Void doInBackground(Void... params) {
            try {
                // The model lives in the app's private files folder, which needs no storage
                // permission.
                shapeFilePath = new File(getFilesDir().getAbsolutePath() + "/shape_detector.dat").toString();
                // The landmark model is copied out of raw resources only when no file exists at
                // the path yet, so later launches reuse it; a failed copy leaves no file behind.
                if (!new File(shapeFilePath).exists()) {
                    copyModelFromRaw();
                }
                try {
                    // A new detector is built from the model file each time the task runs.
                    FaceDet faceDet = new FaceDet(shapeFilePath);
                    // Detection runs on currentBitmap at its scaled size, so bounds and landmarks
                    // are in that bitmap's pixel coordinates.
                    List<VisionDetRet> detect = faceDet.detect(FaceEditorActivity.this.currentBitmap);
                    // Each face overwrites faceBounds and faceRect, so with several faces they end
                    // up describing the last face in the returned list.
                    for (VisionDetRet visionDetRet : detect) {
                        FaceEditorActivity.faceBounds[0] = visionDetRet.getLeft();
                        FaceEditorActivity.faceBounds[1] = visionDetRet.getTop();
                        FaceEditorActivity.faceBounds[2] = visionDetRet.getRight();
                        FaceEditorActivity.faceBounds[3] = visionDetRet.getBottom();
                        FaceEditorActivity.faceRect.left = FaceEditorActivity.faceBounds[0];
                        FaceEditorActivity.faceRect.top = FaceEditorActivity.faceBounds[1];
                        FaceEditorActivity.faceRect.right = FaceEditorActivity.faceBounds[2];
                        FaceEditorActivity.faceRect.bottom = FaceEditorActivity.faceBounds[3];
                        // This local list shadows the static faceLandmarks; the static one is
                        // reached through the class name below.
                        ArrayList<Point> faceLandmarks = visionDetRet.getFaceLandmarks();
                        int i = 0;
                        // Landmarks are appended, not replaced: with the 68-point model named by
                        // the raw resource, two faces add 136 entries, indexed 0 to 67 twice.
                        while (i != faceLandmarks.size()) {
                            PointF pointF = new PointF();
                            pointF.set(faceLandmarks.get(i).x, faceLandmarks.get(i).y);
                            FaceEditorActivity.faceLandmarks.add(new FaceLandmark(pointF, i));
                            i++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                FaceEditorActivity.this.runOnUiThread(new ErrorReportRunnable(this));
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }

        /**
         * Dismisses the progress dialog on the main thread whether or not any face was found.
         */
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
        }
    }

}
