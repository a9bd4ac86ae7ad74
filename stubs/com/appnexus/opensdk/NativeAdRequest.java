// Stand-in for the AppNexus (Xandr) Mobile SDK: a native ad request. A load with a placement id succeeds on the main thread; an
// empty one fails. No network traffic.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdRequest {
    private final String placementId;
    private NativeAdRequestListener listener;
    private boolean loaded;

    public NativeAdRequest(Context context, String placementId) { this.placementId = placementId; }

    public void shouldLoadIcon(boolean load) {}

    public void shouldLoadImage(boolean load) {}

    public void setListener(NativeAdRequestListener listener) { this.listener = listener; }

    public void setClickThroughAction(ANClickThroughAction action) {}

    public void addCustomKeywords(String key, String value) {}

    public boolean isReadyToStart() { return loaded; }

    public boolean loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (placementId == null || placementId.isEmpty()) {
                listener.onAdFailed(new ResultCode("No placement id"), new ANAdResponseInfo(0.0));
            } else {
                loaded = true;
                listener.onAdLoaded(new NativeAdResponse(placementId));
            }
        });
        return true;
    }
}
