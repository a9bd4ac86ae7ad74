// Stand-in for Vungle's Banners: a loaded banner (per placement and size) is handed out once as a plain view.
package com.vungle.warren;

import android.content.Context;

public class Banners {
    private static String key(String placementId, AdConfig.AdSize size) {
        return placementId + "@" + size;
    }

    public static boolean canPlayAd(String placementId, AdConfig.AdSize size) {
        return Vungle.canPlayAd(key(placementId, size));
    }

    public static void loadBanner(String placementId, BannerAdConfig config, LoadAdCallback callback) {
        Vungle.load(placementId, key(placementId, config.getAdSize()), callback);
    }

    public static VungleBanner getBanner(String placementId, BannerAdConfig config, PlayAdCallback callback) {
        if (!Vungle.take(key(placementId, config.getAdSize()))) return null;
        return new VungleBanner(placementId, config.getAdSize(), callback);
    }
}
