package listeners;

import zaldezo.makeup.plus.photoeditor.youface.Activity.SplashScreen;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error callback: when the ad settings cannot be had, the splash screen goes on to Home after its
 * delay.
 */
public class AdErrorListener implements Response.ErrorListener {
    public final SplashScreen screen;

    public AdErrorListener(SplashScreen s) {
        screen = s;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        screen.openHomeDelayed();
    }
}
