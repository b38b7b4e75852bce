package common;

import android.app.Activity;
import android.widget.LinearLayout;

import ads.AdView;

import util.AdHelper;

/**
 * Ad unit ids, the banner and native ads, and the path of the last saved image, which the share
 * screen sends.
 */
public class AdBannerHelper {
    public static String interstitialAdUnitId = "interstitial";
    public static String bannerAdUnitId = "banner";
    public static String nativeAdUnitId = "native";
    public static String imagePath;

    public static void loadBanner(Activity activity, LinearLayout container) {
        loadInto(activity, container, bannerAdUnitId);
    }

    public static void loadNativeAd(Activity activity, LinearLayout container) {
        loadInto(activity, container, nativeAdUnitId);
    }

    private static void loadInto(Activity activity, LinearLayout container, String adUnitId) {
        // A new view is made on each call.
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        // Clearing first means a repeated load replaces the earlier ad rather than adding a
        // second.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(AdHelper.buildAdRequest().request);
    }
}
