// Stand-in for Amazon Publisher Services' DTBAdInterstitial: renders a won bid on the main thread (empty bid info fails);
// a show reports opened, then closed.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class DTBAdInterstitial {
    private final DTBAdInterstitialListener listener;
    private final View view;
    private boolean loaded;

    public DTBAdInterstitial(Activity activity, DTBAdInterstitialListener listener) {
        this.listener = listener;
        view = new View(activity);
    }

    public void fetchAd(String bidInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bidInfo == null || bidInfo.isEmpty()) {
                listener.onAdFailed(view);
            } else {
                loaded = true;
                listener.onAdLoaded(view);
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onAdOpen(view));
        main.post(() -> listener.onImpressionFired(view));
        main.post(() -> listener.onAdClosed(view));
    }
}
