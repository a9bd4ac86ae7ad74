/*
 * Shows banners of one fixed size in a single BannerPlacementLayout made at construction, which
 * the app takes through getPlacementView. Loads run through the provider of ProviderPlacement;
 * onAdLoaded counts the response, hooks up the ad's interaction listener, then hands the ad to the
 * layout. Resume, pause and destroy reach both the provider, through super, and the layout. A
 * shown banner that expires reloads while the activity is resumed.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.taltator.addapptr.internal.ad.Ad;
import com.taltator.addapptr.internal.ad.BannerAd;

/**
 * A banner of one size in a view of its own (getPlacementView); each load replaces the banner
 * shown.
 */
class FixedBannerPlacement extends ProviderPlacement {
    private final BannerPlacementLayout view;

    FixedBannerPlacement(String name, PlacementSize size, Context context) {
        super(name, size, false, false, true);
        BannerSize bannerSize = bannerSizeOf(size);
        view = new BannerPlacementLayout(bannerSize.getWidth(), bannerSize.getHeight(), Gravity.CENTER, context, false);
    }

    /**
     * Sizes other than Banner768x90 and Banner300x250 get Banner320x53, including any size that is
     * not a banner.
     */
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
        view.resumeAd(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        view.pauseAd();
    }

    @Override
    void destroy() {
        super.destroy();
        view.destroy();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        getStats().reportResponse(ad.getConfig());
        handleAdLoad(ad);
        view.presentAd((BannerAd) ad);
        // presentAd may not keep the ad, so the layout's current ad decides whether an impression
        // is counted and whether the listener hears of a load or of a failure.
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
        // Only the banner still shown reloads, and only while the activity is resumed; an expired
        // ad that was already replaced is ignored.
        if (ad == view.getAd() && isActivityResumed()) {
            reload(false);
        }
    }
}
