// Stand-in for the PubNative HyBid SDK: the base of the banner views, a plain view of the format's size. A load with
// a zone id succeeds on the main thread; an empty one fails. No network traffic.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class PNAdView extends FrameLayout {
    private final int width;
    private final int height;
    private Listener listener;

    PNAdView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        setOnClickListener(v -> {
            if (listener != null) listener.onAdClick();
        });
    }

    public void load(String zoneId, Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (zoneId == null || zoneId.isEmpty()) {
                listener.onAdLoadFailed(new Exception("No zone id"));
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            setMinimumWidth((int) (width * density));
            setMinimumHeight((int) (height * density));
            this.listener = listener;
            listener.onAdLoaded();
        });
    }

    public void destroy() { listener = null; }

    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed(Throwable error);

        void onAdImpression();

        void onAdClick();
    }
}
