// Stand-in for the Rubicon Project mobile SDK (RFM): an interstitial. A request with publisher and app ids succeeds on the main thread;
// else it fails. show reports shown and then dismissed. No network traffic.
package com.rfm.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RFMInterstitialAd {
    private RFMInterstitialAdListener listener;
    private boolean ready;

    public RFMInterstitialAd(Context context) {}

    public void setRFMInterstitialAdListener(RFMInterstitialAdListener listener) { this.listener = listener; }

    public boolean requestRFMAd(RFMAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            String reason = request.invalidReason();
            if (reason != null) {
                listener.onInterstitialAdFailed(this, reason);
            } else {
                ready = true;
                listener.onInterstitialAdLoaded(this);
            }
        });
        return true;
    }

    public boolean isAdReady() { return ready; }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onInterstitialAdShown(this);
        });
        main.post(() -> {
            if (listener != null) listener.onInterstitialAdDismissed(this);
        });
        return true;
    }

    public void reset() {
        ready = false;
        listener = null;
    }
}
