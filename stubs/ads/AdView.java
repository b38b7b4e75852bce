package ads;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner and native ad views (an ad service, not rebuilt here): it
 * never fills, so it stays empty and takes no room.
 */
public class AdView extends View {
    public String adUnitId;

    public AdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(Bundle request) {
    }
}
