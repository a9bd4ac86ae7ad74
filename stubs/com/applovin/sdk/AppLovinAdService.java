// Stand-in for AppLovin's AppLovinAdService: loads ads without network traffic (an empty zone id fails), on the main thread.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    /** AppLovin's error code for a request that can't be served. */
    public static final int INVALID_ZONE = -7;

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        deliver(zoneId, listener);
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        deliver(null, listener);
    }

    /** Loads an ad for a zone, or for no zone when zoneId is null. */
    public static void deliver(String zoneId, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (zoneId != null && zoneId.isEmpty()) {
                listener.failedToReceiveAd(INVALID_ZONE);
            } else {
                listener.adReceived(new AppLovinAd(zoneId));
            }
        });
    }
}
