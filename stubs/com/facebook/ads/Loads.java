// Part of the Facebook Audience Network stand-in: answers a load on the main thread, without network traffic; an empty
// placement id fails.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class Loads {
    private Loads() {
    }

    static void deliver(Ad ad, String placementId, AdListener listener, Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) listener.onError(ad, new AdError(1002, "Invalid placement id"));
                return;
            }
            onLoaded.run();
            if (listener != null) listener.onAdLoaded(ad);
        });
    }
}
