// Stand-in for the FeedAd SDK: the SDK's placements. A request for a placement id makes that placement active
// on the main thread and tells every listener; an empty id fails. No network traffic.
package com.feedad.android;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedAd {
    private static String publisherId;
    private static final List<FeedAdListener> listeners = new ArrayList<>();
    private static final Set<String> requesting = new HashSet<>();
    private static final Set<String> active = new HashSet<>();

    public static void init(Application application, String publisherId, boolean debug, boolean logging) {
        if (publisherId != null && !publisherId.isEmpty()) FeedAd.publisherId = publisherId;
    }

    public static void addListener(FeedAdListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeListener(FeedAdListener listener) { listeners.remove(listener); }

    public static boolean isActive(String placementId) { return active.contains(placementId); }

    public static boolean isRequesting(String placementId) { return requesting.contains(placementId); }

    public static boolean canRequestAd(String placementId) { return publisherId != null && !isRequesting(placementId); }

    /**
     * The options are ignored, so a content URL set in them never reaches a request as it would in
     * the SDK.
     */
    public static void requestAd(String placementId, AdRequestOptions options) {
        requesting.add(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            requesting.remove(placementId);
            if (placementId == null || placementId.isEmpty()) {
                for (FeedAdListener l : new ArrayList<>(listeners)) l.onError(placementId, new FeedAdError("No placement id"));
            } else {
                active.add(placementId);
                for (FeedAdListener l : new ArrayList<>(listeners)) l.onAdLoaded(placementId);
            }
        });
    }

    static void opened(String placementId) {
        if (!active.contains(placementId)) return;
        for (FeedAdListener l : new ArrayList<>(listeners)) l.onOpened(placementId);
    }

    /**
     * Any non-empty placement id succeeds and the presenter shows nothing, unlike the SDK, which
     * requests and displays a real interstitial.
     */
    public static InterstitialAd requestInterstitialAd(Activity activity, String placementId,
                                                       InterstitialAdRequestListener listener, AdRequestOptions options) {
        InterstitialAd ad = new InterstitialAd();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad.canceled) return;
            if (placementId == null || placementId.isEmpty()) {
                listener.onError(new FeedAdError("No placement id"));
            } else {
                listener.onAdLoaded(new InterstitialAdPresenter());
            }
        });
        return ad;
    }
}
