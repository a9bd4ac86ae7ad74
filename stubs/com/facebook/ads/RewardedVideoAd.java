// Stand-in for Facebook Audience Network's RewardedVideoAd: a show completes the video, then closes it, on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * onLoggingImpression is never called, unlike in the SDK.
 */
public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public RewardedVideoLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        Loads.deliver(this, placementId, listener, () -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * No video plays: completed and closed follow at once, whereas the SDK reports completion only
     * after the user has watched the video.
     */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onRewardedVideoCompleted();
        });
        main.post(() -> {
            if (listener != null) listener.onRewardedVideoClosed();
        });
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public static class RewardedVideoLoadConfigBuilder {
        private RewardedVideoAdListener listener;

        public RewardedVideoLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }

    public static class RewardedVideoLoadAdConfig {
        private final RewardedVideoAdListener listener;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
