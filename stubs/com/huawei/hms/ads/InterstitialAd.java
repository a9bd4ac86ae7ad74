// Stand-in for Huawei Ads' InterstitialAd: a show reports opened on the main thread.
package com.huawei.hms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam param) {
        Loads.deliver(adId, () -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        }, code -> {
            if (adListener != null) adListener.onAdFailed(code);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Only posts onAdOpened and draws nothing, whereas the Huawei SDK shows the ad full screen.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (adListener != null) adListener.onAdOpened();
        });
    }
}
