// Stand-in for Unity Ads' UnityAds: loads answer on the main thread without network traffic (an empty placement id fails);
// a loaded placement shows once: start, then complete.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    private static final Set<String> loaded = new HashSet<>();
    private static String gameId;

    public enum UnityAdsLoadError {
        INVALID_ARGUMENT
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        COMPLETED
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void initialize(Context context, String gameId) {
        UnityAds.gameId = gameId;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "Invalid placement id");
                return;
            }
            synchronized (loaded) {
                loaded.add(placementId);
            }
            listener.onUnityAdsAdLoaded(placementId);
        });
    }

    /**
     * The activity is ignored here, while Unity Ads shows the ad over it.
     */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        boolean ready;
        synchronized (loaded) {
            ready = loaded.remove(placementId);
        }
        if (!ready) {
            post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement not loaded"));
            return;
        }
        post(() -> listener.onUnityAdsShowStart(placementId));
        // Every show here completes as COMPLETED at once; in Unity Ads the state follows the
        // viewer and can be SKIPPED.
        post(() -> listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED));
    }
}
