// Stand-in for InMobi's InMobiNative: plain text assets, no images; the app reports clicks on its own views.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.NativeAdEventListener;

public class InMobiNative {
    private final long placementId;
    private NativeAdEventListener listener;
    private boolean ready;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        Loads.deliver(placementId, () -> {
            if (listener == null) return;
            ready = true;
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
        }, status -> {
            if (listener != null) listener.onAdLoadFailed(this, status);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public String getAdTitle() {
        return "Ad";
    }

    public String getAdDescription() {
        return "Ad text";
    }

    public String getAdCtaText() {
        return "Open";
    }

    public String getAdIconUrl() {
        return null;
    }

    public float getAdRating() {
        return 0;
    }

    /**
     * Only reports the click, unlike the InMobi SDK, which also opens the landing page.
     */
    public void reportAdClickAndOpenLandingPage() {
        if (ready && listener != null) listener.onAdClicked(this);
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
