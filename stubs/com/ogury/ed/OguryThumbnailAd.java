// Stand-in for the Ogury SDK: a thumbnail ad. A load with an ad unit id succeeds on the main thread; an empty one
// fails. show reports displayed and then closed. No network traffic.
package com.ogury.ed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ogury.core.OguryError;

public class OguryThumbnailAd {
    private final String adUnitId;
    private OguryThumbnailAdListener listener;
    private boolean loaded;

    public OguryThumbnailAd(Context context, String adUnitId) { this.adUnitId = adUnitId; }

    public void setListener(OguryThumbnailAdListener listener) { this.listener = listener; }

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

    public void load(int maxWidth, int maxHeight) { load(); }

    public boolean isLoaded() { return loaded; }

    public void show(Activity activity) {
        if (!loaded) return;
        loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onAdDisplayed();
        });
        main.post(() -> {
            if (listener != null) listener.onAdClosed();
        });
    }
}
