// Stand-in for InMobi's InMobiInterstitial: a show reports displayed, then unlocks a reward (name "coins", value "1";
// every placement is treated as rewarded), on the main thread.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private String contentUrl;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setContentUrl(String url) {
        contentUrl = url;
    }

    public void load() {
        Loads.deliver(placementId, () -> {
            ready = true;
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
        }, status -> listener.onAdLoadFailed(this, status));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Nothing is drawn here, unlike the InMobi SDK, which shows the ad full screen.
     */
    public void show() {
        Handler main = new Handler(Looper.getMainLooper());
        if (!ready) {
            main.post(() -> listener.onAdDisplayFailed(this));
            return;
        }
        ready = false;
        Map<Object, Object> reward = new HashMap<>();
        reward.put("name", "coins");
        reward.put("value", "1");
        main.post(() -> listener.onAdDisplayed(this, new AdMetaInfo()));
        main.post(() -> listener.onRewardsUnlocked(this, reward));
    }
}
