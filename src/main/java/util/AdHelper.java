package util;

import ads.AdConfig;
import ads.AdLoader;

/**
 * String building and the interstitial requests shared by the screens.
 */
public class AdHelper {
    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static AdConfig buildAdRequest() {
        return new AdConfig.AdConfigBuilder().build();
    }

    /**
     * Requests a new ad for the shared interstitial.
     */
    public static void reloadAd(AdLoader interstitialAd) {
        interstitialAd.delegate.loadAd(buildAdRequest().request);
    }
}
