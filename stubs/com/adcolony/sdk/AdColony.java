// Stand-in for AdColony's SDK entry point: requests answer on the main thread without network traffic (an empty zone id is
// not filled); one reward listener for the process.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    private static String appId;
    private static AdColonyAppOptions appOptions;
    private static AdColonyRewardListener rewardListener;

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId) {
        if (appId == null || appId.isEmpty()) return false;
        AdColony.appId = appId;
        appOptions = options;
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        post(() -> {
            // Any non-empty zone id is filled at once in this stub, while the real AdColony SDK
            // fills a request only when its ad server has an ad for that zone.
            if (zoneId == null || zoneId.isEmpty()) listener.onRequestNotFilled(new AdColonyZone(zoneId));
            else listener.onRequestFilled(new AdColonyAdView(zoneId, size, listener));
        });
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        post(() -> {
            if (zoneId == null || zoneId.isEmpty()) listener.onRequestNotFilled(new AdColonyZone(zoneId));
            else listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
        });
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }
}
