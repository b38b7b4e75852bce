/*
 * A Volley string request that sends the splash screen's package name as a parameter.
 */
package listeners;

import zaldezo.makeup.plus.photoeditor.youface.Activity.SplashScreen;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class StringRequest extends com.android.volley.toolbox.StringRequest {
    public final SplashScreen screen;
    public StringRequest(SplashScreen s, int method, String url,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        screen = s;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("app_package", screen.getPackageName());
        return params;
    }
}
