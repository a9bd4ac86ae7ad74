/*
 * Holds at most one loaded ad until the app calls show, then tracks it as the shown ad until the
 * app comes back. loadedAd and shownAd are the shared state: onAdLoaded fills the first, show
 * moves it to the second, and a failed show or handleResumeAfterAd unloads it through
 * finishShownAd. Auto-reload loads only when both slots are empty and no load runs, so the timer
 * does not replace a waiting ad.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.internal.ad.Ad;
import com.taltator.addapptr.internal.ad.FullscreenAd;
import com.taltator.addapptr.internal.module.Logger;

/**
 * An ad that covers the screen when the app shows it: fullscreen, rewarded (the reward goes to the
 * delegate), app open and the promo. It holds one loaded ad until it is shown.
 */
class FullscreenPlacement extends ProviderPlacement {
    private FullscreenAd loadedAd;
    private FullscreenAd shownAd;

    FullscreenPlacement(String name, PlacementSize size) {
        // The fullscreen flag is set for every size but RewardedVideo, which sets the rewarded
        // flag instead; neither kind is a banner.
        super(name, size, size != PlacementSize.RewardedVideo, size == PlacementSize.RewardedVideo, false);
    }

    /**
     * The ad waiting to show follows AATKit.muteVideoAds too.
     */
    void muteVideoAds(boolean mute) {
        if (loadedAd != null) {
            InternalAccess.muteVideoAds(loadedAd, mute);
        }
    }

    @Override
    boolean hasAd() {
        return loadedAd != null;
    }

    @Override
    protected boolean replacesAdOnReload() {
        return false;
    }

    @Override
    protected boolean wantsAutoReload() {
        return loadedAd == null && shownAd == null && !isLoading();
    }

    @Override
    protected boolean countsAdSpaceOnAutoReload() {
        return false;
    }

    /**
     * Shows the loaded ad; each call counts an ad space.
     */
    @Override
    boolean show() {
        return show(false);
    }

    boolean show(boolean ignoreFrequencyCap) {
        // The ad space is counted before any check, so a call with no ad or with the cap reached
        // still counts one.
        reportAdSpace();
        if (loadedAd == null) {
            return false;
        }
        if (!ignoreFrequencyCap && isFrequencyCapReached()) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "Frequency cap of placement " + getName() + " reached");
            }
            return false;
        }
        // loadedAd is cleared before the network shows the ad, so a second show call finds nothing
        // and returns false; shownAd keeps the ad for pause, resume and unloading.
        FullscreenAd ad = loadedAd;
        loadedAd = null;
        shownAd = ad;
        boolean shown = InternalAccess.show(ad);
        if (!shown) {
            finishShownAd(ad);
        }
        return shown;
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        if (shownAd != null) {
            shownAd.resume(activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (shownAd != null) {
            shownAd.pause();
        }
    }

    @Override
    void destroy() {
        super.destroy();
        if (loadedAd != null) {
            loadedAd.unload();
            loadedAd = null;
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        getStats().reportResponse(ad.getConfig());
        handleAdLoad(ad);
        // A newer load replaces a waiting ad, and the old one is unloaded so that only one is
        // held.
        if (loadedAd != null) {
            loadedAd.unload();
        }
        loadedAd = (FullscreenAd) ad;
        notifyAdLoaded();
    }

    @Override
    public void onFailedToLoadAd(String error) {
        notifyAdLoadFailed();
    }

    @Override
    protected void handleAdShown(Ad ad) {
        handleImpression(ad.getConfig());
    }

    @Override
    void handleResumeAfterAd() {
        super.handleResumeAfterAd();
        if (shownAd != null) {
            finishShownAd(shownAd);
        }
    }

    private void finishShownAd(FullscreenAd ad) {
        // The slot is only cleared while it still holds this ad; the ad itself is unloaded in
        // either case.
        if (shownAd == ad) {
            shownAd = null;
        }
        ad.unload();
        // Once an ad is done, a new one loads only while auto-reload runs, the activity is resumed
        // and no other ad waits or loads.
        if (isAutoReloading() && isActivityResumed() && wantsAutoReload()) {
            reload(false);
        }
    }

    @Override
    protected void handleAdExpired(Ad ad) {
        // Only an ad still waiting to show is dropped here; an expired ad that is already shown is
        // left to finishShownAd.
        if (ad == loadedAd) {
            loadedAd = null;
            ad.unload();
            if (isAutoReloading() && isActivityResumed()) {
                reload(false);
            }
        }
    }
}
