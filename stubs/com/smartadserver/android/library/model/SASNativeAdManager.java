// Stand-in for the Smart AdServer (Equativ) SDK: loads a native ad. A valid placement succeeds on the main thread; an invalid one
// fails. No network traffic.
package com.smartadserver.android.library.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SASNativeAdManager {
    private final SASAdPlacement placement;
    private NativeAdListener listener;

    public SASNativeAdManager(Context context, SASAdPlacement placement) { this.placement = placement; }

    public void setNativeAdListener(NativeAdListener listener) { this.listener = listener; }

    public void loadNativeAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            String reason = placement.invalidReason();
            if (reason != null) {
                listener.onNativeAdFailedToLoad(new Exception(reason));
            } else {
                listener.onNativeAdLoaded(new SASNativeAdElement(placement.pageId()));
            }
        });
    }

    public void onDestroy() { listener = null; }

    public interface NativeAdListener {
        void onNativeAdLoaded(SASNativeAdElement element);

        void onNativeAdFailedToLoad(Exception e);
    }
}
