/*
 * Wraps the Google Mobile Ads SDK as a fullscreen ad that is either an interstitial or a rewarded
 * video, chosen by `load` from the ad key. `load` builds a request carrying the device location
 * and targeting keywords, then starts loading. Later SDK callbacks, from the listeners created
 * here, are forwarded to the base class notify methods for loaded, failed, shown, clicked and
 * reward events. `show` displays whichever ad is ready. `pause`, `resume` and `unloadInternal`
 * pass lifecycle events to the rewarded video and release both ad objects.
 */
package com.taltator.addapptr.fullscreens;

import android.app.Activity;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.List;
import java.util.Map;

public class AdMobFullscreen extends FullscreenAd {
    private
    @Nullable
    InterstitialAd interstitialAd;
    private
    @Nullable
    RewardedVideoAd rewardedVideo;

    /**
     * Returns true only when a loaded ad was asked to show; the interstitial is checked first, so
     * it wins if both fields hold loaded ads. The shown notification does not come from here but
     * from the listeners' opened callbacks.
     */
    @Override
    public boolean show() {
        boolean isFullscreenAdLoaded = false;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            isFullscreenAdLoaded = true;
            interstitialAd.show();
        } else if (rewardedVideo != null && rewardedVideo.isLoaded()) {
            isFullscreenAdLoaded = true;
            rewardedVideo.show();
        }
        return isFullscreenAdLoaded;
    }

    /**
     * The ad key may be "Type:unitId", e.g. "RewardedVideo:abc" gives type RewardedVideo and unit
     * abc, while a plain "abc" gives type Fullscreen and unit abc. With more colons, as in
     * "a:b:c", only the first two parts are used. The type match ignores case.
     */
    @Override
    public boolean load(Activity activity, String adKey, BannerSize adSize, TargetingInformation targetingInformation) {
        super.load(activity, adKey, adSize, targetingInformation);

        String adType = "Fullscreen";
        String adUnitId;

        // option to override Ad Type using colon
        String[] adKeyParts = adKey.split(":");
        if (adKeyParts.length >= 2) {
            adType = adKeyParts[0];
            adUnitId = adKeyParts[1];
        } else {
            adUnitId = adKeyParts[0];
        }

        // True means a request was sent, not that an ad arrived; the real outcome comes later
        // through the listener callbacks.
        boolean adLoadInitiated = true;

        if (adType.equalsIgnoreCase("Fullscreen")) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setAdListener(createInterstitialListener());
            interstitialAd.loadAd(getAdRequest(targetingInformation));
        } else if (adType.equalsIgnoreCase("RewardedVideo")) {
            rewardedVideo = MobileAds.getRewardedVideoAdInstance(activity);
            rewardedVideo.setRewardedVideoAdListener(createRewardedVideoListener());
            rewardedVideo.loadAd(adUnitId, getAdRequest(targetingInformation));
        } else {
            // An unknown type is reported to the listener right away and makes `load` return
            // false, and neither ad field is touched.
            adLoadInitiated = false;
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AdMobFullscreen.this, "Wrong ad format provided for AdMob fullscreen. Check your network key configuration.");
            }
            // let the listener know that the ad could not be loaded
            notifyListenerThatAdFailedToLoad("Wrong ad format provided for AdMob fullscreen.");
        }

        return adLoadInitiated;
    }

    /**
     * Location is added only when `LocationUtils` returns one. Targeting keys are dropped and only
     * their values become keywords, e.g. {"sport": ["ski", "golf"]} adds keywords ski and golf. A
     * null `targetingInformation` yields a request without keywords.
     */
    @NonNull
    private AdRequest getAdRequest(TargetingInformation targetingInformation) {
        AdRequest.Builder builder = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.setRequestAgent("AddApptr");
        Location location = LocationUtils.getLocation();
        if (location != null) {
            builder.setLocation(location);
        }

        if (targetingInformation != null) {
            Map<String, List<String>> targetingInformationMap = targetingInformation.getMap();
            for (List<String> values : targetingInformationMap.values()) {
                for (String value : values) {
                    builder.addKeyword(value);
                }
            }
        }

        return builder.build();
    }

    /**
     * Only the rewarded video receives pause and resume calls, using the activity held by the base
     * class; the interstitial gets no lifecycle calls here.
     */
    @Override
    public void pause() {
        super.pause();
        if (rewardedVideo != null) {
            rewardedVideo.pause(getActivity());
        }
    }

    @Override
    public void resume(Activity activity) {
        super.resume(activity);
        if (rewardedVideo != null) {
            rewardedVideo.resume(activity);
        }
    }

    /**
     * The interstitial's listener is detached so later SDK callbacks no longer reach the notify
     * methods. The rewarded video is destroyed with the base class activity. Both fields are
     * nulled, so `show` returns false until the next `load`.
     */
    @Override
    public void unloadInternal() {
        // Destroy ad elements
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
        }

        if (rewardedVideo != null) {
            rewardedVideo.destroy(getActivity());
        }

        interstitialAd = null;
        rewardedVideo = null;
    }

    /**
     * Maps interstitial events to notifications: opened means shown, and leaving the application
     * counts as a click. A failure with code 3 reports "error code 3".
     */
    private AdListener createInterstitialListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String errorMessage = "error code " + errorCode;
                notifyListenerThatAdFailedToLoad(errorMessage);
            }

            @Override
            public void onAdOpened() {
                notifyListenerThatAdIsShown();
            }

            @Override
            public void onAdLeftApplication() {
                notifyListenerThatAdWasClicked();
            }
        };
    }

    /**
     * Started and closed events are ignored, and a reward is reported as an earned incentive. A
     * failure with code 3 reports "error code: 3", which has a colon, unlike the interstitial
     * message.
     */
    private RewardedVideoAdListener createRewardedVideoListener() {
        return new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                notifyListenerThatAdIsShown();
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                notifyListenerThatUserEarnedIncentive();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                notifyListenerThatAdWasClicked();

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                String errorMessage = "error code: " + errorCode;
                notifyListenerThatAdFailedToLoad(errorMessage);

            }
        };

    }

}
