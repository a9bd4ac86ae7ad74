// Stand-in for the Criteo Publisher SDK: an interstitial. show() reports opened and then closed.
package com.criteo.publisher;

import android.os.Handler;
import android.os.Looper;
import com.criteo.publisher.model.InterstitialAdUnit;

public class CriteoInterstitial {
    private CriteoInterstitialAdListener criteoInterstitialAdListener;
    private boolean loaded;

    public CriteoInterstitialAdListener getCriteoInterstitialAdListener() { return criteoInterstitialAdListener; }

    public void setCriteoInterstitialAdListener(CriteoInterstitialAdListener listener) {
        criteoInterstitialAdListener = listener;
    }

    public void loadAd(Bid bid) {
        new Handler(Looper.getMainLooper()).post(() -> {
            CriteoInterstitialAdListener listener = criteoInterstitialAdListener;
            if (listener == null) return;
            if (bid == null || !(bid.adUnit instanceof InterstitialAdUnit)) {
                listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_INVALID_REQUEST);
            } else {
                loaded = true;
                listener.onAdReceived(this);
            }
        });
    }

    public boolean isAdLoaded() { return loaded; }

    /**
     * Nothing is displayed: closed follows opened at once, while the SDK shows the ad full screen
     * and reports closed when the user dismisses it.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (criteoInterstitialAdListener != null) criteoInterstitialAdListener.onAdOpened();
        });
        main.post(() -> {
            if (criteoInterstitialAdListener != null) criteoInterstitialAdListener.onAdClosed();
        });
    }
}
