// Stand-in for Huawei Ads' RewardAd: a show reports opened, then rewards 1 "coins", on the main thread.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.Loads;

public class RewardAd {
    private final String adId;
    private boolean loaded;

    public RewardAd(Context context, String adId) {
        this.adId = adId;
    }

    public void loadAd(AdParam param, RewardAdLoadListener listener) {
        Loads.deliver(adId, () -> {
            loaded = true;
            listener.onRewardedLoaded();
        }, listener::onRewardAdFailedToLoad);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Grants the reward at once without playing anything, whereas the Huawei SDK plays the ad and
     * rewards after it is watched.
     */
    public void show(Activity activity, RewardAdStatusListener listener) {
        if (!loaded) return;
        loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onRewardAdOpened);
        main.post(() -> listener.onRewarded(new Reward("coins", 1)));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        loaded = false;
    }
}
