package listeners;

import zaldezo.makeup.plus.photoeditor.youface.Activity.SplashScreen;

import com.android.volley.Response;

/**
 * Success callback for string responses: the splash screen goes on to load its ad.
 */
public class AdResponseListener implements Response.Listener<String> {
    public final SplashScreen screen;

    public AdResponseListener(SplashScreen s) {
        screen = s;
    }

    @Override
    public void onResponse(String response) {
        new SplashStartRunnable(this).run();
    }
}
