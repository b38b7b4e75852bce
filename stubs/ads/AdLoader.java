package ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's interstitial ad (an ad service, not rebuilt here). It never fills: a
 * load answers onAdFailedToLoad on the main looper after a short wait, as a network round trip
 * would, and isLoaded() stays false. Only a test's own call to {@link #setTestFill(boolean)}
 * makes loads succeed; show() of a ready ad opens it and closes it at once.
 */
public class AdLoader {
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final long LOAD_MILLIS = 500;

    private static boolean testFill;

    public final Context context;
    public final Delegate delegate = new Delegate();
    public String adUnitId;
    public AdEventListener listener;
    private boolean loaded;

    public AdLoader(Context context) {
        this.context = context;
    }

    /** For tests only: whether later loads fill, as if the service had an ad to give. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public class Delegate {
        public void loadAd(Bundle request) {
            final boolean fill = testFill;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loaded = fill;
                    if (listener == null) {
                        return;
                    }
                    if (fill) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                    }
                }
            }, LOAD_MILLIS);
        }

        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            if (listener != null) {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        }
    }
}
