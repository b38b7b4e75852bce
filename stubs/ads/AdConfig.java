package ads;

import android.os.Bundle;

/**
 * Stand-in for the ad SDK's ad request (the ad service is not rebuilt here): the request's
 * parameters, built by {@link AdConfigBuilder}.
 */
public class AdConfig {
    public final Bundle request;

    public AdConfig(Bundle request) {
        this.request = request;
    }

    public static class AdConfigBuilder {
        public AdConfig build() {
            return new AdConfig(new Bundle());
        }
    }
}
