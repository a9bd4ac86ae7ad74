// Stand-in for the AppNexus (Xandr) Mobile SDK: the base of banner and interstitial views. A load with a placement id succeeds on
// the main thread; an empty one fails. No network traffic.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * No creative is fetched or drawn, and a click only reports onAdClicked; the stored click-through
 * action is never acted on, unlike the SDK.
 */
public abstract class AdView extends FrameLayout {
    private String placementID;
    private AdListener adListener;
    private ANClickThroughAction clickThroughAction;
    private ANAdResponseInfo adResponseInfo;
    boolean loaded;
    int creativeWidth;
    int creativeHeight;

    AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && adListener != null) adListener.onAdClicked(this);
        });
    }

    public String getPlacementID() { return placementID; }

    public void setPlacementID(String placementID) { this.placementID = placementID; }

    public AdListener getAdListener() { return adListener; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public ANClickThroughAction getClickThroughAction() { return clickThroughAction; }

    public void setClickThroughAction(ANClickThroughAction action) { clickThroughAction = action; }

    /**
     * The pair is dropped here, while the SDK adds it to the request's targeting.
     */
    public void addCustomKeywords(String key, String value) {}

    public boolean loadAd() {
        final String id = placementID;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) return;
            if (id == null || id.isEmpty()) {
                adListener.onAdRequestFailed(this, new ResultCode("No placement id"));
            } else {
                adResponseInfo = new ANAdResponseInfo(0.0);
                loaded = true;
                adListener.onAdLoaded(this);
            }
        });
        return true;
    }

    public int getCreativeWidth() { return creativeWidth; }

    public int getCreativeHeight() { return creativeHeight; }

    public ANAdResponseInfo getAdResponseInfo() { return adResponseInfo; }

    public void activityOnPause() {}

    public void activityOnResume() {}

    public void destroy() {
        loaded = false;
        adListener = null;
    }
}
