// Stand-in for Amazon Publisher Services' DTBAdView: renders a won bid as a plain view filling its frame, on the main thread
// (empty bid info fails); a click on it reports clicked and leaving the application.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class DTBAdView extends FrameLayout {
    private final DTBAdBannerListener listener;
    private boolean loaded;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
        setOnClickListener(v -> {
            if (!loaded) return;
            listener.onAdClicked(this);
            listener.onAdLeftApplication(this);
        });
    }

    public void fetchAd(String bidInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bidInfo == null || bidInfo.isEmpty()) {
                listener.onAdFailed(this);
            } else {
                loaded = true;
                listener.onAdLoaded(this);
                listener.onImpressionFired(this);
            }
        });
    }
}
