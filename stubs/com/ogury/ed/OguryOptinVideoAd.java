// Stand-in for the Ogury SDK: a rewarded opt-in video. A load with an ad unit id succeeds on the main thread; an empty one
// fails. show reports displayed, the reward and then closed. No network traffic.
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ogury.core.OguryError;

public class OguryOptinVideoAd {
    private final String adUnitId;
    private OguryOptinVideoAdListener listener;
    private boolean loaded;

    public OguryOptinVideoAd(Context context, String adUnitId) { this.adUnitId = adUnitId; }

    public void setListener(OguryOptinVideoAdListener listener) { this.listener = listener; }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdError(new OguryError(2000, "No ad unit id"));
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() { return loaded; }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onAdDisplayed();
        });
        main.post(() -> {
            if (listener != null) listener.onAdRewarded(new OguryReward("reward", "1"));
        });
        main.post(() -> {
            if (listener != null) listener.onAdClosed();
        });
    }
}
