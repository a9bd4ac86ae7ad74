// Stand-in for the Bluestack (MNG Ads) SDK: the SDK start and the factory of banners, interstitials and native ads. After
// initialize, a load for a placement id "/appId/placement" succeeds on the main thread; anything else fails. A
// banner is a plain view of the asked size. displayInterstitial reports shown and then gone. No network traffic.
package com.mngads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.mngads.listener.MNGBannerListener;
import com.mngads.listener.MNGClickListener;
import com.mngads.listener.MNGInterstitialListener;
import com.mngads.listener.MNGNativeListener;
import com.mngads.util.MNGAdSize;
import com.mngads.util.MNGPreference;

public class MNGAdsFactory {
    private static String appId;
    private final Activity activity;
    private String placementId;
    private MNGBannerListener bannerListener;
    private MNGInterstitialListener interstitialListener;
    private MNGNativeListener nativeListener;
    private MNGClickListener clickListener;
    private boolean interstitialReady;

    public MNGAdsFactory(Activity activity) { this.activity = activity; }

    public static void initialize(Context context, String appId) {
        if (appId != null && !appId.isEmpty()) MNGAdsFactory.appId = appId;
    }

    public static boolean isInitialized() { return appId != null; }

    /** Why a load for this placement id fails, or null when it can succeed. */
    static String invalidReason(String placementId) {
        if (appId == null) return "Bluestack SDK is not initialized";
        String[] parts = placementId == null ? new String[0] : placementId.split("/", -1);
        if (parts.length != 3 || !parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty()) {
            return "Invalid placement id " + placementId;
        }
        return null;
    }

    public void setPlacementId(String placementId) { this.placementId = placementId; }

    public void setBannerListener(MNGBannerListener listener) { bannerListener = listener; }

    public void setInterstitialListener(MNGInterstitialListener listener) { interstitialListener = listener; }

    public void setNativeListener(MNGNativeListener listener) { nativeListener = listener; }

    public void setClickListener(MNGClickListener listener) { clickListener = listener; }

    /**
     * The preference is ignored here and in the other loads, while the Bluestack SDK uses its
     * location, keyword and content URL to target the request.
     */
    public void loadBanner(MNGAdSize size, MNGPreference preference) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerListener == null) return;
            String reason = invalidReason(placementId);
            if (reason != null) {
                bannerListener.bannerDidFail(new Exception(reason));
                return;
            }
            float density = activity.getResources().getDisplayMetrics().density;
            View view = new View(activity);
            // The banner is a blank view where the Bluestack SDK would show an ad. Its dp size is
            // turned into pixels by screen density and cut down to whole pixels, so 320 by 50 at
            // density 2 gives 640 by 100.
            view.setLayoutParams(new ViewGroup.LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density)));
            view.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onAdClicked();
            });
            bannerListener.bannerDidLoad(view, size.getHeight());
        });
    }

    public void loadInterstitial(MNGPreference preference, boolean autoDisplay) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialListener == null) return;
            String reason = invalidReason(placementId);
            if (reason != null) {
                interstitialListener.interstitialDidFail(new Exception(reason));
                return;
            }
            interstitialReady = true;
            interstitialListener.interstitialDidLoad();
            if (autoDisplay) displayInterstitial();
        });
    }

    public boolean isInterstitialReady() { return interstitialReady; }

    public boolean displayInterstitial() {
        if (!interstitialReady) return false;
        interstitialReady = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (interstitialListener != null) interstitialListener.interstitialDidShown();
        });
        main.post(() -> {
            if (interstitialListener != null) interstitialListener.interstitialDisappear();
        });
        return true;
    }

    public void loadNative(MNGPreference preference) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (nativeListener == null) return;
            String reason = invalidReason(placementId);
            if (reason != null) {
                nativeListener.nativeObjectDidFail(new Exception(reason));
            } else {
                nativeListener.nativeObjectDidLoad(new MNGNativeObject(placementId, clickListener));
            }
        });
    }

    public void releaseMemory() {
        interstitialReady = false;
        bannerListener = null;
        interstitialListener = null;
        nativeListener = null;
        clickListener = null;
    }
}
