// Stand-in for the Smaato SDK: a loaded rewarded interstitial. showAd reports started, reward and closed.
package com.smaato.sdk.rewarded;

import android.os.Handler;
import android.os.Looper;

public class RewardedInterstitialAd {
    private final EventListener listener;
    private boolean shown;

    RewardedInterstitialAd(EventListener listener) { this.listener = listener; }

    public void showAd() {
        Handler main = new Handler(Looper.getMainLooper());
        if (shown) {
            main.post(() -> listener.onAdError(this, RewardedError.NO_AD_AVAILABLE));
            return;
        }
        shown = true;
        main.post(() -> listener.onAdStarted(this));
        main.post(() -> listener.onAdReward(this));
        main.post(() -> listener.onAdClosed(this));
    }
}
