/*
 * Makes a new BannerPlacementLayout for every banner the provider loads, sized from the ad's
 * custom size or from its config, and hands it to the listener through
 * onPlacementHaveAdWithBannerView. Each layout handed out is kept in a list, so resume, pause and
 * destroy reach all of them. A layout leaves the list once its banner is destroyed.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.taltator.addapptr.internal.ad.Ad;
import com.taltator.addapptr.internal.ad.BannerAd;
import com.taltator.addapptr.internal.config.AdConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Banners of every size in the rules: each loaded banner comes to the app in a new
 * BannerPlacementLayout of its own size (Delegate.aatkitHaveAdForPlacementWithBannerView).
 */
class MultiSizeBannerPlacement extends ProviderPlacement implements BannerPlacementLayout.BannerDestroyListener {
    private final Context context;
    private final List<BannerPlacementLayout> layouts = new ArrayList<>();

    MultiSizeBannerPlacement(String name, Context context) {
        super(name, PlacementSize.MultiSizeBanner, false, false, true);
        this.context = context;
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        for (BannerPlacementLayout layout : new ArrayList<>(layouts)) {
            layout.resumeAd(activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (BannerPlacementLayout layout : layouts) {
            layout.pauseAd();
        }
    }

    @Override
    void destroy() {
        super.destroy();
        // Iterates over a copy because the list can change while layouts are destroyed, since
        // onBannerDestroy removes entries from it.
        for (BannerPlacementLayout layout : new ArrayList<>(layouts)) {
            layout.destroy();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        AdConfig config = ad.getConfig();
        getStats().reportResponse(config);
        BannerAd.CustomSize customSize = ((BannerAd) ad).getCustomSize();
        // A custom size from the ad wins, in pixels if the ad says so; otherwise the config's
        // banner size is used, or Banner320x53 when the config has none.
        BannerSize bannerSize = config.getBannerSize() != null ? config.getBannerSize() : BannerSize.Banner320x53;
        BannerPlacementLayout layout = customSize != null
                ? new BannerPlacementLayout(customSize.getWidth(), customSize.getHeight(), Gravity.CENTER, context, customSize.areDimensionsInPixels())
                : new BannerPlacementLayout(bannerSize.getWidth(), bannerSize.getHeight(), Gravity.CENTER, context, false);
        handleAdLoad(ad);
        layout.presentAd((BannerAd) ad);
        // If presentAd did not keep the ad, the new layout is dropped unused and the load counts
        // as failed.
        if (layout.getAd() != ad) {
            notifyAdLoadFailed();
            return;
        }
        // Listening to the layout lets onBannerDestroy prune the list once the layout loses its
        // banner.
        layout.setDestroyListener(this);
        layouts.add(layout);
        handleImpression(config);
        if (getListener() != null) {
            getListener().onPlacementHaveAdWithBannerView(this, layout);
        }
    }

    @Override
    public void onFailedToLoadAd(String error) {
        notifyAdLoadFailed();
    }

    @Override
    public void onBannerDestroy(Ad ad) {
        // Walks backwards so removals don't shift indices still to be checked; every layout
        // without an ad is removed, not only the one holding this ad.
        for (int i = layouts.size() - 1; i >= 0; i--) {
            if (layouts.get(i).getAd() == null) {
                layouts.remove(i);
            }
        }
    }

    @Override
    protected void handleAdClick(Ad ad) {
        super.handleAdClick(ad);
        handlePauseForAd();
        getStats().afterBannerClick(ad.getConfig());
    }
}
