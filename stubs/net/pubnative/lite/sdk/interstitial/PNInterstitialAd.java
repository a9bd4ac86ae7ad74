// Stand-in for the PubNative HyBid SDK: an interstitial. A load with a zone id succeeds on the main thread; an empty one
// fails. show reports the impression and then the dismissal. No network traffic.
package net.pubnative.lite.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PNInterstitialAd {
    private final String zoneId;
    private Listener listener;
    private boolean ready;

    public PNInterstitialAd(Activity activity, String zoneId, Listener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void setHtmlSkipOffset(int seconds) {}

    public void setVideoSkipOffset(int seconds) {}

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (zoneId == null || zoneId.isEmpty()) {
                listener.onInterstitialLoadFailed(new Exception("No zone id"));
            } else {
                ready = true;
                listener.onInterstitialLoaded();
            }
        });
    }

    public boolean isReady() { return ready; }

    public void show() {
        if (!ready) return;
        ready = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onInterstitialImpression();
        });
        main.post(() -> {
            if (listener != null) listener.onInterstitialDismissed();
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }

    public interface Listener {
        void onInterstitialLoaded();

        void onInterstitialLoadFailed(Throwable error);

        void onInterstitialImpression();

        void onInterstitialDismissed();

        void onInterstitialClick();
    }
}
