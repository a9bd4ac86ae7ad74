// Stand-in for the Teads SDK: an inRead placement. A request for a positive placement id delivers a plain
// 16:9 ad view on the main thread; any other id fails. No network traffic.
package tv.teads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import tv.teads.sdk.renderer.InReadAdView;

public class InReadAdPlacement {
    private final Context context;
    private final int placementId;

    InReadAdPlacement(Context context, int placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void requestAd(AdRequestSettings settings, InReadAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId <= 0) {
                listener.onFailToReceiveAd("Invalid placement id " + placementId);
            } else {
                listener.onAdReceived(new InReadAdView(context, listener), new AdRatio(16, 9));
            }
        });
    }
}
