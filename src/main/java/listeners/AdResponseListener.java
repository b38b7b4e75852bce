package listeners;

import zaldezo.makeup.plus.photoeditor.youface.Activity.SplashScreen;

import network.ResponseCallbacks;

/**
 * Success callback for string responses; it only holds the splash screen it reports to.
 */
public class AdResponseListener implements ResponseCallbacks.SuccessListener<String> {
    public final SplashScreen screen;

    public AdResponseListener(SplashScreen s) {
        screen = s;
    }
}
