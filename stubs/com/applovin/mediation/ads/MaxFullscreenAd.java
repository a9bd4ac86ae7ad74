// Stand-in for what AppLovin MAX's interstitial and rewarded ads share: load without network traffic (an empty ad unit id
// fails), ready until shown, a show reports displayed and then hidden, all on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public abstract class MaxFullscreenAd {
    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAd ad;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    void setAnyListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, "Invalid ad unit id"));
            } else {
                ad = new MaxAd(adUnitId);
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        MaxAd shown = ad;
        if (shown == null) return;
        ad = null;
        main.post(() -> {
            if (listener != null) listener.onAdDisplayed(shown);
        });
        main.post(() -> onShown(listener, shown));
        main.post(() -> {
            if (listener != null) listener.onAdHidden(shown);
        });
    }

    /** What the format does between displayed and hidden. */
    void onShown(MaxAdListener listener, MaxAd ad) {
    }

    public void destroy() {
        listener = null;
        ad = null;
    }
}
