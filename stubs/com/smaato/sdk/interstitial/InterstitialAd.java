// Stand-in for the Smaato SDK: a loaded interstitial. showAd reports opened and then closed.
package com.smaato.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final EventListener listener;
    private boolean shown;

    InterstitialAd(EventListener listener) { this.listener = listener; }

    public void showAd(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        if (shown) {
            main.post(() -> listener.onAdError(this, InterstitialError.NO_AD_AVAILABLE));
            return;
        }
        shown = true;
        main.post(() -> listener.onAdOpened(this));
        main.post(() -> listener.onAdClosed(this));
    }
}
