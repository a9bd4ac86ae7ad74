// Stand-in for the PubNative HyBid SDK: a rewarded ad. A load with a zone id succeeds on the main thread; an empty one
// fails. show reports opened, the reward and closed. No network traffic.
package net.pubnative.lite.sdk.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class HyBidRewardedAd {
    private final String zoneId;
    private Listener listener;
    private boolean ready;

    public HyBidRewardedAd(Activity activity, String zoneId, Listener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (zoneId == null || zoneId.isEmpty()) {
                listener.onRewardedLoadFailed(new Exception("No zone id"));
            } else {
                ready = true;
                listener.onRewardedLoaded();
            }
        });
    }

    public boolean isReady() { return ready; }

    public void show() {
        if (!ready) return;
        ready = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onRewardedOpened();
        });
        main.post(() -> {
            if (listener != null) listener.onReward();
        });
        main.post(() -> {
            if (listener != null) listener.onRewardedClosed();
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }

    public interface Listener {
        void onRewardedLoaded();

        void onRewardedLoadFailed(Throwable error);

        void onRewardedOpened();

        void onRewardedClosed();

        void onRewardedClick();

        void onReward();
    }
}
