// Stand-in for Vungle's SDK entry point: init and loads answer on the main thread without network traffic (an empty app or
// placement id fails); a loaded placement plays once: start, viewed, rewarded, end.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static final Set<String> loaded = new HashSet<>();
    private static Consent consent;
    private static String consentMessageVersion;

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void init(String appId, Context context, InitCallback callback) {
        post(() -> {
            if (appId == null || appId.isEmpty()) callback.onError(new VungleException("Invalid app id"));
            else callback.onSuccess();
        });
    }

    public static void updateConsentStatus(Consent status, String messageVersion) {
        consent = status;
        consentMessageVersion = messageVersion;
    }

    public static synchronized boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /** Loads a placement, or a placement's banner when {@code key} names one; answers the callback. */
    static void load(String placementId, String key, LoadAdCallback callback) {
        post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (callback != null) callback.onError(placementId, new VungleException("Invalid placement id"));
                return;
            }
            synchronized (Vungle.class) {
                loaded.add(key);
            }
            if (callback != null) callback.onAdLoad(placementId);
        });
    }

    /** Takes a loaded placement (or banner) away; false when there was none. */
    static synchronized boolean take(String key) {
        return loaded.remove(key);
    }

    public static void loadAd(String placementId, AdConfig config, LoadAdCallback callback) {
        load(placementId, placementId, callback);
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        if (!take(placementId)) {
            post(() -> callback.onError(placementId, new VungleException("Ad not loaded")));
            return;
        }
        post(() -> callback.onAdStart(placementId));
        post(() -> callback.onAdViewed(placementId));
        post(() -> callback.onAdRewarded(placementId));
        post(() -> callback.onAdEnd(placementId, true, false));
        post(() -> callback.onAdEnd(placementId));
    }
}
