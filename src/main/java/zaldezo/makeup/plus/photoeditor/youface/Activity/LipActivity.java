package zaldezo.makeup.plus.photoeditor.youface.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zaldezo.makeup.plus.photoeditor.youface.R;

import common.AdBannerHelper;

import app.blush.BlushView;
import blush.ColorAdapter;
import app.blush.EditUtils;
import app.blush.FaceLandmark;
import app.blush.FaceRegions;
import app.blush.GestureTapListener;

import listeners.LipNotFoundRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lips, blush and foundation. The editor picks the mode with the "isBlushChecked" extra; each
 * mode colours one region of the face with the chosen swatch at the seek bar's opacity.
 */
public class LipActivity extends Activity implements View.OnClickListener {
    /**
     * Without the "isBlushChecked" extra, mode is null, and every branch in this class treats that
     * as foundation.
     */
    public FaceEditorActivity.MakeupType mode;
    public Context context;
    public BlushView editor;
    public LinearLayout beautyLayout;
    public Bitmap sourceBitmap;
    public RecyclerView recyclerView;
    public SeekBar scale;
    public TextView[] shapeButtons;
    public int[] colors;
    public String savedPath;
    public int activeColor, deactiveColor;

    // The editor reloads the photo for requestCodeLips (200), which all three modes answer.
    public int resultCode = 200;

    /**
     * Position in colors of the chosen swatch. Swatch taps set it from the adapter position, which
     * indexes the same array.
     */
    public int colorIndex = 0;
    /**
     * One-based: button i of shapeButtons stands for shape i + 1, and shape 1 is marked on
     * opening.
     */
    public int blushShape = 1;
    public int maxProgress = 100;
    /**
     * Opacity as a share of maxProgress. It starts both the bar and the first preview at half.
     */
    public int progress = 50;

    /**
     * Redraws the mode's makeup on a fresh copy of the photo the screen opened with, so a new
     * colour, shape or opacity replaces the last one instead of stacking on it.
     */
    public class MakeupApplyTask extends AsyncTask<Void, Void, Void> {
        public BlushView editor;

        public MakeupApplyTask(BlushView editor) {
            this.editor = editor;
        }

        @Override
        public Void doInBackground(Void... params) {
            // No regions means the face was not found and the screen is closing.
            if (editor.targetSet == null) {
                return null;
            }
            // Copying the photo over brushBitmap first is what lets each run replace the last, so
            // every mode must draw after this line.
            editor.brushCanvas.drawBitmap(editor.maskSourceBitmap, 0, 0, null);
            int color = colors[colorIndex];
            // Multiplying before dividing keeps the scale: 50 gives 12750 / 100 = 127, 100 gives
            // 255, and 0 gives a fully transparent paint. Dividing first would give 0 for every
            // value under 100.
            int alpha = progress * 255 / maxProgress;

            if (mode == FaceEditorActivity.MakeupType.LIPCOLOR) {
                // Overlay keeps the lips' own light and shade under the new colour.
                Paint lipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                lipPaint.setColor(color);
                lipPaint.setAlpha(alpha);
                lipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                editor.brushCanvas.drawPath(editor.outlinePath, lipPaint);
            } else if (mode == FaceEditorActivity.MakeupType.BLUSH) {
                // initBlush makes new transparent cheek layers for the shape on every run.
                editor.initBlush(blushShape);
                // If the cheek layers could not be made, only the reset photo is shown.
                if (editor.blushReady) {
                    editor.blurPaint.setColor(color);
                    editor.leftCanvas.drawPath(editor.leftBlushPath, editor.blurPaint);
                    editor.rightCanvas.drawPath(editor.rightBlushPath, editor.blurPaint);
                    // The bar's opacity is applied as each finished cheek layer goes onto the
                    // photo, not on blurPaint, which keeps the swatch's own alpha.
                    Paint alphaPaint = new Paint();
                    alphaPaint.setAlpha(alpha);
                    editor.brushCanvas.drawBitmap(editor.leftLayer, editor.leftRect.left, editor.leftRect.top, alphaPaint);
                    editor.brushCanvas.drawBitmap(editor.rightLayer, editor.rightRect.left, editor.rightRect.top, alphaPaint);
                }
            } else {
                // The shade laid over the skin at the bar's opacity pulls every pixel toward the
                // same colour, which evens blotches; the soft edge hides the outline.
                Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                shadePaint.setColor(color);
                shadePaint.setAlpha(alpha);
                // A face 300 px wide blurs by 5 px. Below 60 px the integer division gives 0, and
                // Math.max keeps the radius at 1.
                shadePaint.setMaskFilter(new BlurMaskFilter(Math.max(1, editor.targetSet.bounds.width() / 60), BlurMaskFilter.Blur.NORMAL));
                editor.brushCanvas.drawPath(editor.contourPath, shadePaint);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            // This runs on the main thread, after the background drawing has finished, so the view
            // is touched only here.
            editor.commit();
            editor.invalidate();
        }
    }

    /**
     * Builds, off the main thread, the path the mode colours from the editor's face landmarks,
     * then starts the first preview. If the regions cannot be built, it posts LipNotFoundRunnable
     * and returns false, so no preview runs.
     */
    public class LipLoadTask extends AsyncTask<Void, Void, Boolean> {
        public BlushView editor;
        public LipActivity activity = LipActivity.this;

        public LipLoadTask(BlushView editor) {
            this.editor = editor;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // FaceRegions throws when the editor found no face.
                FaceRegions regions = new FaceRegions(FaceEditorActivity.faceLandmarks, FaceEditorActivity.faceBounds);

                if (mode == FaceEditorActivity.MakeupType.LIPCOLOR) {
                    // Even-odd filling leaves the mouth opening inside the lips uncoloured.
                    editor.outlinePath = EditUtils.buildPath(regions.getOuterLipPoints());
                    editor.outlinePath.addPath(EditUtils.buildPath(regions.getInnerLipPoints()));
                    editor.outlinePath.setFillType(Path.FillType.EVEN_ODD);
                } else if (mode == FaceEditorActivity.MakeupType.BLUSH) {
                    // initBlush shapes the cheeks from these outlines.
                    editor.leftTouches.addAll(regions.getLeftPoints());
                    editor.rightTouches.addAll(regions.getRightPoints());
                } else {
                    // The face outline is the jaw (0-16) closed over the brows (26 back to 17).
                    // The landmarks stop at the brows, so they are raised by half the nose's
                    // length (27 to 30) to take in the lower forehead without reaching the hair.
                    List<FaceLandmark> landmarks = regions.landmarks;
                    float lift = (landmarks.get(30).point.y - landmarks.get(27).point.y) / 2;
                    // subList is only a view of the landmarks. The copy lets the brows be appended
                    // without changing the shared list.
                    List<FaceLandmark> outline = new ArrayList<>(landmarks.subList(0, 17));
                    for (int i = 26; i >= 17; i--) {
                        PointF brow = landmarks.get(i).point;
                        // A new landmark that keeps index i, so the shared brow point is not
                        // moved.
                        outline.add(new FaceLandmark(new PointF(brow.x, brow.y - lift), i));
                    }
                    // The eyes and the lips lie inside the outline, so even-odd filling leaves
                    // them as holes.
                    editor.contourPath = EditUtils.buildPath(outline);
                    editor.contourPath.addPath(EditUtils.buildPath(regions.getLeftEyePoints()));
                    editor.contourPath.addPath(EditUtils.buildPath(regions.getRightEyePoints()));
                    editor.contourPath.addPath(EditUtils.buildPath(regions.getOuterLipPoints()));
                    editor.contourPath.setFillType(Path.FillType.EVEN_ODD);
                }
                // Set only after the path is built, because MakeupApplyTask skips every run while
                // this is still null.
                editor.targetSet = regions;
            } catch (Exception e) {
                // doInBackground runs off the main thread, so the runnable is posted to it.
                runOnUiThread(new LipNotFoundRunnable(this));
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The first preview shows the mode with the first swatch at the starting opacity.
            if (result) {
                new MakeupApplyTask(editor).execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lip);
        AdBannerHelper.loadBanner(this, (LinearLayout) findViewById(R.id.llAdBanner));
        context = this;
        Intent intent = getIntent();
        String imagePath = intent.getStringExtra("imagePath");
        mode = (FaceEditorActivity.MakeupType) intent.getSerializableExtra("isBlushChecked");

        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);

        TextView title = findViewById(R.id.txt_lipEdit);
        if (mode == FaceEditorActivity.MakeupType.LIPCOLOR) {
            colors = EditUtils.lipColors;
            title.setText("Lips");
        } else if (mode == FaceEditorActivity.MakeupType.BLUSH) {
            colors = EditUtils.blushColors;
            title.setText("Blush");
            // Only blush shows the shape row. In the other modes the buttons are wired but hidden.
            findViewById(R.id.blushShapes).setVisibility(View.VISIBLE);
        } else {
            colors = EditUtils.foundationColors;
            title.setText("Foundation");
        }

        shapeButtons = new TextView[]{findViewById(R.id.shape1), findViewById(R.id.shape2),
                findViewById(R.id.shape3), findViewById(R.id.shape4)};
        for (TextView button : shapeButtons) {
            button.setOnClickListener(this);
        }
        highlightShape();
        findViewById(R.id.closebtn).setOnClickListener(this);
        findViewById(R.id.doneFinal).setOnClickListener(this);

        // If the file is missing or is not an image, the activity finishes before the editor or
        // any task is created.
        try (FileInputStream imageStream = new FileInputStream(new File(imagePath))) {
            sourceBitmap = BitmapFactory.decodeStream(imageStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (sourceBitmap == null) {
            Toast.makeText(getApplicationContext(), "Image not supported ", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The editor area is sized to the bitmap's pixel dimensions and centred.
        beautyLayout = findViewById(R.id.beautyLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // -1 is RelativeLayout.TRUE.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        beautyLayout.setLayoutParams(params);

        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ColorAdapter(colors, false));
        recyclerView.addOnItemTouchListener(new GestureTapListener(this, new GestureTapListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                colorIndex = position;
                // editor is read when a swatch is tapped, and by then onCreate has assigned it.
                new MakeupApplyTask(editor).execute();
            }
        }));

        editor = new BlushView(this, sourceBitmap);
        beautyLayout.addView(editor);

        scale = findViewById(R.id.seek_bar);
        scale.setMax(maxProgress);
        scale.setProgress(progress);
        scale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // progress follows the bar live; the makeup is redrawn once the finger lifts.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                // The parameter shadows the field, hence the qualified name.
                LipActivity.this.progress = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                new MakeupApplyTask(editor).execute();
            }
        });

        // Tasks run one at a time on AsyncTask's serial executor, so the regions are built before
        // the first redraw and no two redraws paint brushBitmap at once.
        new LipLoadTask(editor).execute();
    }

    /**
     * Marks the chosen blush shape's button.
     */
    public void highlightShape() {
        for (int i = 0; i < shapeButtons.length; i++) {
            shapeButtons[i].setTextColor(i + 1 == blushShape ? activeColor : deactiveColor);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.closebtn) {
            // Leaving without Done answers a cancel; the editor keeps its photo.
            finish();
        } else if (id == R.id.doneFinal) {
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
        } else {
            // Close and Done are handled above, so only a shape button reaches here, and its
            // position picks the one-based shape.
            for (int i = 0; i < shapeButtons.length; i++) {
                if (shapeButtons[i] == v) {
                    blushShape = i + 1;
                }
            }
            highlightShape();
            new MakeupApplyTask(editor).execute();
        }
    }
}
