// Stand-in for the Bluestack (MNG Ads) SDK: a rewarded video. After the SDK start, a load for a placement id
// "/appId/placement" succeeds on the main thread; anything else fails. showRewardedVideo reports appeared, the
// reward and closed. No network traffic.
package com.mngads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.mngads.listener.MAdvertiseRewardedVideoListener;
import com.mngads.models.MAdvertiseVideoReward;
import com.mngads.util.MNGPreference;

public class MAdvertiseRewardedVideo {
    private String placementId;
    private MAdvertiseRewardedVideoListener listener;
    private boolean ready;

    public MAdvertiseRewardedVideo(Activity activity) {}

    public void setPlacementId(String placementId) { this.placementId = placementId; }

    public void setRewardedVideoListener(MAdvertiseRewardedVideoListener listener) { this.listener = listener; }

    public void loadRewardedVideo(MNGPreference preference) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            String reason = MNGAdsFactory.invalidReason(placementId);
            if (reason != null) {
                listener.onRewardedVideoError(new Exception(reason));
            } else {
                ready = true;
                listener.onRewardedVideoLoaded();
            }
        });
    }

    public boolean isRewardedVideoReady() { return ready; }

    public boolean showRewardedVideo() {
        if (!ready) return false;
        ready = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onRewardedVideoAppeared();
        });
        main.post(() -> {
            if (listener != null) listener.onRewardedVideoCompleted(new MAdvertiseVideoReward("coins", 1));
        });
        main.post(() -> {
            if (listener != null) listener.onRewardedVideoClosed();
        });
        return true;
    }

    public void releaseMemory() {
        ready = false;
        listener = null;
    }
}
