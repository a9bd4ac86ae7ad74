package com.taltator.addapptr;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.taltator.addapptr.internal.ad.Ad;
import com.taltator.addapptr.internal.ad.BannerAd;
import com.taltator.addapptr.internal.config.AdConfig;

/**
 * A banner of one size in a view of its own (getPlacementView); each load replaces the banner
 * shown.
 */
class FixedBannerPlacement extends Placement implements AdLoaderListener {
    private final AdProvider provider;
    private final BannerPlacementLayout view;

    FixedBannerPlacement(String name, PlacementSize size, Context context) {
        super(name, size, true);
        BannerSize bannerSize = bannerSizeOf(size);
        provider = new AdProvider(size, getStats(), name, false, false, true);
        view = new BannerPlacementLayout(bannerSize.getWidth(), bannerSize.getHeight(), Gravity.CENTER, context, false);
    }

    static BannerSize bannerSizeOf(PlacementSize size) {
        switch (size) {
            case Banner768x90:
                return BannerSize.Banner768x90;
            case Banner300x250:
                return BannerSize.Banner300x250;
            default:
                return BannerSize.Banner320x53;
        }
    }

    @Override
    protected boolean startLoad() {
        provider.setListener(this);
        provider.load(getConfigs(), targetingInformation);
        return true;
    }

    @Override
    protected boolean isLoading() {
        return provider.isLoading();
    }

    @Override
    boolean hasAd() {
        return view.getAd() != null;
    }

    @Override
    View getPlacementView() {
        return view;
    }

    @Override
    void setContentGravity(int gravity) {
        view.setContentGravity(gravity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        provider.onResume(activity);
        view.resumeAd(activity);
    }

    @Override
    public void onPause() {
        provider.onPause();
        view.pauseAd();
    }

    @Override
    void destroy() {
        super.destroy();
        provider.cancel();
        view.destroy();
    }

    @Override
    public void onAdRequested(AdConfig adConfig) {
        getStats().reportRequest(adConfig);
    }

    @Override
    public void onAdNotRequested(AdConfig adConfig) {
        notifyAdLoadFailed();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        getStats().reportResponse(ad.getConfig());
        handleAdLoad(ad);
        view.presentAd((BannerAd) ad);
        if (view.getAd() == ad) {
            handleImpression(ad.getConfig());
            notifyAdLoaded();
        } else {
            notifyAdLoadFailed();
        }
    }

    @Override
    public void onFailedToLoadAd(String error) {
        notifyAdLoadFailed();
    }

    @Override
    protected void handleAdClick(Ad ad) {
        super.handleAdClick(ad);
        handlePauseForAd();
        getStats().afterBannerClick(ad.getConfig());
    }

    @Override
    protected void handleAdExpired(Ad ad) {
        if (ad == view.getAd() && isActivityResumed()) {
            reload(false);
        }
    }
}
