/*
 * Acts as the launch screen and decides between an ad request and a timed jump to Home. When the
 * device is online, it posts one request through a Volley queue it creates, and the listeners it
 * passes handle the response or the error. When offline, it opens Home after a 3.5 second delay.
 * The queue is stopped in onDestroy. loadAd shows an interstitial as soon as it loads and opens
 * Home when the ad fails or is closed.
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import zaldezo.makeup.plus.photoeditor.youface.R;

import base.BaseActivity;
import base.WindowHelper;

import common.AdBannerHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

import ads.AdEventListener;
import ads.AdConfig;
import ads.AdLoader;

import listeners.AdResponseListener;
import listeners.AdErrorListener;
import listeners.StringRequest;

public class SplashScreen extends BaseActivity {

    /**
     * This field is static so the loader outlives this screen; ShareActivity shows it, reloads it,
     * or replaces it.
     */
    public static AdLoader sharedInterstitialAd;
    public AdLoader interstitialAd;
    /**
     * This stays null when the device is offline, which is why onDestroy checks it.
     */
    public RequestQueue mRequestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        WindowHelper.setFullScreen(Window.FEATURE_NO_TITLE);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so null counts as
        // offline.
        isConnected = (activeNetwork != null && activeNetwork.isConnected());
        if (isConnected) {
            StringRequest postRequest = new StringRequest(this, Request.Method.POST,
                    "https://appmaker.example/App/Ad/getAds.php",
                    new AdResponseListener(this),
                    new AdErrorListener(this));

            int socketTimeout = 10000;//10 seconds
            // Here the timeout is 10000 ms and the retry count is 0, so a slow or failed request
            // gets one attempt before the error listener runs, and the backoff never applies.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);

            BasicNetwork network = new BasicNetwork(new HurlStack());
            File cacheDir = new File(getCacheDir(), "volley");
            // A queue built with this constructor delivers responses on the main thread, so the
            // listeners can start activities directly.
            mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), network);
            // start() stops any dispatchers already on the queue, then starts one cache dispatcher
            // and the network dispatchers, which share the queue's cache, network and delivery.
            mRequestQueue.start();

            mRequestQueue.add(postRequest);
        } else {
            // Offline users skip the ad request entirely and reach Home after the delay.
            openHomeDelayed();
        }
    }

    /** The request queue's dispatcher threads end with this screen. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    /**
     * Opens Home only after the ad ends: either when it fails to load or when it is closed.
     */
    public void loadAd() {
        interstitialAd = new AdLoader(SplashScreen.this);
        interstitialAd.setAdUnitId(AdBannerHelper.interstitialAdUnitId);
        AdConfig adConfig = new AdConfig.AdConfigBuilder().build();
        interstitialAd.delegate.loadAd(adConfig.request);
        interstitialAd.setAdListener(new AdEventListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown the moment it loads, with no extra wait.
                interstitialAd.delegate.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                startActivity(new Intent(SplashScreen.this, HomeActivity.class));
                finish();
            }

            @Override
            public void onAdClosed() {
                startActivity(new Intent(SplashScreen.this, HomeActivity.class));
                finish();
            }

        });

    }

    public void openHomeDelayed() {
        // The Handler posts to the looper of the calling thread, which is the main thread when
        // this runs from onCreate.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(SplashScreen.this, HomeActivity.class));
                // Called just after startActivity, this makes the switch to Home fade instead of
                // using the default animation.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }, 3500);
    }

}
