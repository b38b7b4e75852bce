package listeners;

import zaldezo.makeup.plus.photoeditor.youface.Activity.SplashScreen;

import network.ResponseCallbacks;

/**
 * Error callback; it only holds the splash screen it reports to.
 */
public class AdErrorListener implements ResponseCallbacks.ErrorCallback {
    public final SplashScreen screen;

    public AdErrorListener(SplashScreen s) {
        screen = s;
    }
}
