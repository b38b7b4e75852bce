/*
 * Shows the edited picture and its saved path, and lets the user share that file or go back to
 * Home. FaceEditorActivity.savedBitmap supplies the picture, and AdBannerHelper.imagePath supplies
 * the file. Each share button sends the file as a FileProvider content Uri in an ACTION_SEND
 * intent, either to one fixed app package or through a chooser. The Home button works with
 * SplashScreen.sharedInterstitialAd, an ad loader kept in a static field. If that ad is loaded, it
 * is shown and navigation waits for it to close. Otherwise a new loader is started for later use
 * and Home opens at once.
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import common.AdBannerHelper;

import zaldezo.makeup.plus.photoeditor.youface.R;

import base.BaseActivity;

import util.AdHelper;

import java.io.File;

import ads.AdEventListener;
import ads.AdLoader;

/**
 * A single click listener serves every button on this screen and picks the action by the clicked
 * view's id.
 */
public class ShareActivity  extends BaseActivity implements View.OnClickListener {
    /**
     * No code in this class assigns this field, so whatever it holds when onCreate runs is shown
     * only until savedBitmap replaces it.
     */
    public Bitmap bitmap;
    public LinearLayout homeLayout;
    public ImageView finalImageView;

    /**
     * Starting Home explicitly after the default Back handling means Back always lands on Home,
     * whatever screen opened this one.
     */
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.homell:
                // A null loader and a loader that is not ready both take the else branch, so Home
                // is never blocked waiting for an ad.
                if (SplashScreen.sharedInterstitialAd != null && SplashScreen.sharedInterstitialAd.isLoaded()) {
                    // This listener replaces whatever listener the shared loader had before, so
                    // closing the ad leads to Home from this screen.
                    SplashScreen.sharedInterstitialAd.setAdListener(new AdEventListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            // A failed load reloads the same shared loader so that a later Home
                            // tap has another chance to show an ad.
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                        }

                        @Override
                        public void onAdOpened() {

                        }

                        @Override
                        public void onAdClosed() {
                            // The reload comes before leaving, so the shared loader starts
                            // fetching its next ad as soon as this one is used.
                            AdHelper.reloadAd(SplashScreen.sharedInterstitialAd);
                            // The shared ad outlives this screen, so it lets go of this listener.
                            SplashScreen.sharedInterstitialAd.setAdListener(null);
                            startActivity(new Intent(ShareActivity.this, HomeActivity.class));
                            finish();

                        }

                        @Override
                        public void onAdLeftApplication() {
                        }

                        @Override
                        public void onAdClicked() {
                        }
                    });
                    // Leaving this screen is deferred to onAdClosed, so the screen stays open
                    // while the ad is on screen.
                    SplashScreen.sharedInterstitialAd.delegate.show();
                } else {
                    // A fresh loader replaces the one that is not ready; it is loaded here but not
                    // shown, so a later Home tap can use it. It holds the application, as it
                    // outlives this screen.
                    SplashScreen.sharedInterstitialAd = new AdLoader(getApplicationContext());
                    SplashScreen.sharedInterstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
                    SplashScreen.sharedInterstitialAd.delegate.loadAd(AdHelper.buildAdRequest().request);
                    // Without a ready ad, Home opens straight away and does not wait for the new
                    // loader.
                    startActivity(new Intent(this, HomeActivity.class));
                    finish();

                }

                break;

                case R.id.iv_facebook:

                    try {
                        Intent shareIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        String shareBody = "Beauty Camera - Sweet Camera & You Face Selfie" + " Created By : "
                                + "https://play.google.com/store/apps/details?id=zaldezo.makeup.plus.photoeditor.youface";
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                shareBody);
                        // The authority must match a provider declared in the manifest, and the
                        // file must lie under one of its configured paths. Otherwise getUriForFile
                        // throws, and that exception lands in the catch below.
                        Uri bitmapUri = FileProvider.getUriForFile(
                                ShareActivity.this, "zaldezo.makeup.plus.photoeditor.youface.fileprovider", new File(AdBannerHelper.imagePath));

                        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                                bitmapUri);

                        // Limiting the intent to one package makes startActivity throw
                        // ActivityNotFoundException when that app is absent, which the catch turns
                        // into a toast.
                        shareIntent.setPackage("com.facebook.katana");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        Toast.makeText(ShareActivity.this,
                                "Facebook doesn't installed", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                // This case follows the same steps as the previous one; only the target package
                // and the toast text differ.
                case R.id.iv_whatsapp:

                    try {
                        Intent shareIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/*");

                        String shareBody = "Beauty Camera - Sweet Camera & You Face Selfie" + " Created By : "
                                + "https://play.google.com/store/apps/details?id=zaldezo.makeup.plus.photoeditor.youface";
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                shareBody);
                        Uri bitmapUri = FileProvider.getUriForFile(
                                ShareActivity.this, "zaldezo.makeup.plus.photoeditor.youface.fileprovider", new File(AdBannerHelper.imagePath));
                        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                                bitmapUri);
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);

                    } catch (Exception e) {
                        Toast.makeText(ShareActivity.this,
                                "WhatsApp doesn't installed", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                // This case is the same pattern again, with its own package and toast text.
                case R.id.iv_instagram:
                    try {
                        Intent shareIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        String shareBody = "Beauty Camera - Sweet Camera & You Face Selfie" + " Created By : "
                                + "https://play.google.com/store/apps/details?id=zaldezo.makeup.plus.photoeditor.youface";
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                shareBody);
                        Uri bitmapUri = FileProvider.getUriForFile(
                                ShareActivity.this, "zaldezo.makeup.plus.photoeditor.youface.fileprovider", new File(AdBannerHelper.imagePath));

                        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                                bitmapUri);

                        shareIntent.setPackage("com.instagram.android");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        Toast.makeText(ShareActivity.this,
                                "Instagram doesn't installed", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                // This case sets no target package, so any app that accepts an image can receive
                // the file.
                case R.id.iv_Share_More:
                    Intent shareIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    String shareBody = "Beauty Camera - Sweet Camera & You Face Selfie" + " Create By : "
                            + "https://play.google.com/store/apps/details?id=zaldezo.makeup.plus.photoeditor.youface";
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            shareBody);
                    Uri bitmapUri = FileProvider.getUriForFile(
                            ShareActivity.this, "zaldezo.makeup.plus.photoeditor.youface.fileprovider", new File(AdBannerHelper.imagePath));

                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                            bitmapUri);
                    // Wrapping the intent in a chooser makes the system show its picker with this
                    // title, even when the user has set a default app.
                    startActivity(Intent.createChooser(shareIntent,
                            "Share Image using"));
                    break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or each lookup returns null.
        setContentView(R.layout.activity_share);

        LinearLayout content = findViewById(R.id.llAdBanner);
        // The banner is placed inside the llAdBanner container.
        AdBannerHelper.loadBanner(this, content);

        FrameLayout sharelayout = findViewById(R.id.saveimageframe);


        TextView path = findViewById(R.id.ic_path);
        // The path shown is the same file that every share case sends.
        path.setText(AdBannerHelper.imagePath);

        finalImageView = findViewById(R.id.ivFinalImage);
        finalImageView.setImageBitmap(bitmap);
        // onClick has no case for this view's id, so a tap on the picture goes through the switch
        // with no effect.
        finalImageView.setOnClickListener(this);
        ImageView whatsappImageView = findViewById(R.id.iv_whatsapp);
        whatsappImageView.setOnClickListener(this);
        ImageView facebookImageView = findViewById(R.id.iv_facebook);
        facebookImageView.setOnClickListener(this);
        ImageView instagramImageView = findViewById(R.id.iv_instagram);
        instagramImageView.setOnClickListener(this);
        ImageView shareImageView = findViewById(R.id.iv_Share_More);
        shareImageView.setOnClickListener(this);
        homeLayout = findViewById(R.id.homell);
        homeLayout.setOnClickListener(this);

        // This replaces the bitmap set a few lines above with the static picture left by
        // FaceEditorActivity.
        finalImageView.setImageBitmap(FaceEditorActivity.savedBitmap);


    }
}
