package ads;

/**
 * Stand-in for the ad SDK's ad listener (the ad service is not rebuilt here). Every callback is
 * empty, so a caller overrides only the ones it needs.
 */
public abstract class AdEventListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
