package util;

import ads.AdConfig;
import ads.AdLoader;

/**
 * The interstitial requests shared by the screens.
 */
public class AdHelper {
    public static AdConfig buildAdRequest() {
        return new AdConfig.AdConfigBuilder().build();
    }

    /**
     * Requests a new ad for the shared interstitial.
     */
    public static void reloadAd(AdLoader interstitialAd) {
        // A fresh request on each call; the loading is left to the loader's delegate.
        interstitialAd.delegate.loadAd(buildAdRequest().request);
    }
}
