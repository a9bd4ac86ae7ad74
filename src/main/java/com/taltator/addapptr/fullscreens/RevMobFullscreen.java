/*
 * Adapts a RevMob interstitial or rewarded video to the FullscreenAd contract. load() splits a
 * colon-separated ad id into an ad type, an app id for Rm.init and a placement id, then asks the
 * SDK to cache that placement. The cache listener turns the SDK's answer into loaded or failed
 * notifications. show() plays the placement only once the SDK reports it loaded, and its listener
 * forwards clicks, rewards and show failures. adType and placementId are set by load() and read by
 * show() and the listeners, so load() must run first.
 */
package com.taltator.addapptr.fullscreens;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;

public class RevMobFullscreen extends FullscreenAd {

    /**
     * Third colon-separated part of the ad id, used for caching, load checks and showing.
     */
    private String placementId;
    private RevMobFullscreen.AdType adType;

    @Override
    public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
        boolean loadStarted = false;
        super.load(activity, adId, size, targetingInformation);
        String[] idSplit = adId.split(":");
        // An id with fewer than three parts, such as "Fullscreen:A", fails at once without any SDK
        // call and leaves adType unset.
        if (idSplit.length < 3) {
            if (Logger.isLoggable(Log.WARN))
                Logger.w(this, "not enough arguments for RevMob config! Check your network key configuration.");
            notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.");
        } else {
            // The type prefix must match exactly; any other text maps to UNKNOWN and fails the
            // load below.
            switch (idSplit[0]) {
                case "Fullscreen":
                    adType = AdType.FULLSCREEN;
                    break;
                case "RewardedVideo":
                    adType = AdType.REWARDED_VIDEO;
                    break;
                default:
                    adType = AdType.UNKNOWN;
                    break;
            }

            if (adType.equals(AdType.UNKNOWN)) {
                if (Logger.isLoggable(Log.WARN))
                    Logger.w(this, "Wrong ad format provided for RevMob fullscreen. Check your network key configuration.");
                notifyListenerThatAdFailedToLoad("Wrong ad format provided for RevMob fullscreen.");
            } else {
                Rm.init(activity, idSplit[1]);
                placementId = idSplit[2];
                if (adType.equals(AdType.FULLSCREEN)) {
                    Rm.cacheInterstitial(placementId, createLoadListener());
                } else if (adType.equals(AdType.REWARDED_VIDEO)) {
                    Rm.cacheRewardedVideo(placementId, createLoadListener());
                }
                loadStarted = true;
            }
        }

        return loadStarted;

    }

    private RmListener.Cache createLoadListener() {
        return new RmListener.Cache() {
            @Override
            public void onRmAdReceived() {
                // Checks with the SDK that the placement is really ready before reporting success;
                // if it is not, the receive callback is reported as a failure.
                if (adType.equals(AdType.FULLSCREEN)) {
                    if (Rm.isInterstitialLoaded(placementId))
                        notifyListenerThatAdWasLoaded();
                    else
                        notifyListenerThatAdFailedToLoad("Error in RevMob SDK.");
                } else if (adType.equals(AdType.REWARDED_VIDEO)) {
                    if (Rm.isRewardedVideoLoaded(placementId))
                        notifyListenerThatAdWasLoaded();
                    else
                        notifyListenerThatAdFailedToLoad("Error in RevMob SDK.");
                }
            }

            @Override
            public void onRmAdNotReceived(String message) {
                notifyListenerThatAdFailedToLoad(message);
            }
        };
    }

    @Override
    public void unloadInternal() {
    }

    @Override
    public boolean show() {
        boolean shown = false;

        // adType stays null when load() rejected the ad id early
        if (adType == AdType.FULLSCREEN) {
            if (Rm.isInterstitialLoaded(placementId)) {
                Rm.showInterstitial(getActivity(), placementId, createFullscreenListener());
                // Shown is reported as soon as the SDK show call returns, not from
                // onRmAdDisplayed.
                notifyListenerThatAdIsShown();
                shown = true;
            }
        } else if (adType == AdType.REWARDED_VIDEO) {
            if (Rm.isRewardedVideoLoaded(placementId)) {
                Rm.showRewardedVideo(getActivity(), placementId, createFullscreenListener());
                notifyListenerThatAdIsShown();
                shown = true;
            }
        }

        return shown;
    }

    private RmListener.ShowRewardedVideo createFullscreenListener() {
        // One listener type serves both formats, so the reward callback checks adType and an
        // interstitial never reports an earned incentive.
        return new RmListener.ShowRewardedVideo() {
            @Override
            public void onRmRewardedVideoCompleted() {
                if (adType.equals(AdType.REWARDED_VIDEO))
                    notifyListenerThatUserEarnedIncentive();
            }

            @Override
            public void onRmAdDisplayed() {
            }

            @Override
            public void onRmAdFailed(String message) {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.e(RevMobFullscreen.this, "Failed to show RevMob fullscreen: " + message);
                // A show failure is logged and then reported through the fallback dismissal
                // notification.
                fallbackNotifyListenerThatAdWasDismissed();
            }

            @Override
            public void onRmAdDismissed() {
            }

            @Override
            public void onRmAdClicked() {
                notifyListenerThatAdWasClicked();
            }
        };
    }

    /**
     * UNKNOWN marks an unrecognised type prefix; load() fails before any SDK call in that case.
     */
    private enum AdType {
        UNKNOWN,
        FULLSCREEN,
        REWARDED_VIDEO
    }
}
