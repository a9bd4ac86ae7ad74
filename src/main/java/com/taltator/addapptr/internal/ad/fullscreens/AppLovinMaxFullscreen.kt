/*
 * Loads and shows an AppLovin MAX interstitial or rewarded ad, choosing the kind by parsing the ad
 * id, and forwards SDK callbacks to the FullscreenAd listener. load switches the SDK to the "max"
 * mediation provider, applies the mute setting, claims the ad unit through AppLovinMaxHelper for
 * rewarded ads and starts loading. Loaded, shown, clicked and reward events arrive later through
 * the two listeners. showInternal shows only an ad that reports ready. unloadInternal releases the
 * unit id, destroys both ad objects and ends the reward wait that shouldClearInteractionListener
 * reports.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppLovinMaxHelper
import com.taltator.addapptr.internal.module.Logger

class AppLovinMaxFullscreen : FullscreenAd() {

    private var interstitialAd: MaxInterstitialAd? = null
    private var rewardedAd: MaxRewardedAd? = null
    /**
     * Set while the ad id is parsed. unloadInternal passes it to
     * AppLovinMaxHelper.removeUnitIdInUse whenever it is non-null.
     */
    private var adUnitId: String? = null

    // Keeps the interaction listener alive until the reward callback has arrived
    private var waitingForRewardCallback = false

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        // The ad id is split as "format:sdkKey:adUnitId". A two-part id, for example "key:unit1",
        // never names a format and is always Fullscreen. With fewer parts, load fails.
        val parts = adId.split(":").toTypedArray()
        val format: String
        val sdkKey: String
        // For example, "RewardedVideo:key:unit1" gives format RewardedVideo, SDK key "key" and
        // unit "unit1". A one-part id such as "key" fails below.
        if (parts.size >= 3) {
            format = parts[0]
            sdkKey = parts[1]
            adUnitId = parts[2]
        } else {
            if (parts.size < 2) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(AppLovinMaxFullscreen::class.java, "Not enough arguments for AppLovinMax config! Check your network key configuration.")
                }
                notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
                return false
            }
            format = "Fullscreen" // Default for AppLovin Max
            sdkKey = parts[0]
            adUnitId = parts[1]
        }

        val appLovinSdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkSettings(activity), activity)
        // The provider and mute settings are applied to the SDK instance before any ad object is
        // created from it.
        appLovinSdk.setMediationProvider("max")
        appLovinSdk.settings.isMuted = isMuteVideoAds

        if (format.equals("RewardedVideo", ignoreCase = true)) {
            try {
                // If the helper throws for this unit id, load fails before any rewarded ad is
                // created or loaded.
                adUnitId?.let {
                    AppLovinMaxHelper.addUnitIdInUse(it)
                }
            } catch (e: Exception) {
                notifyListenerThatAdFailedToLoad(e.message)
                return false
            }

            // The listener is attached before loadAd, so the load result reaches this instance's
            // callbacks.
            rewardedAd = MaxRewardedAd.getInstance(adUnitId, appLovinSdk, activity).apply {
                setListener(createMaxRewardedAdListener())
            }
            rewardedAd?.loadAd()
            // Set as soon as loading starts, so the interaction listener is kept until
            // onUserRewarded clears it or unloadInternal resets the flag.
            waitingForRewardCallback = true
        } else if (format.equals("Fullscreen", ignoreCase = true)) {
            interstitialAd = MaxInterstitialAd(adUnitId, appLovinSdk, activity).apply {
                setListener(createMaxAdListener())
            }
            interstitialAd?.loadAd()
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Wrong ad format provided for AppLovinMAX fullscreen. Check your network key configuration.")
            }
            notifyListenerThatAdFailedToLoad("Wrong ad format provided for AppLovinMAX fullscreen.")
            return false
        }
        return true
    }

    override fun showInternal(): Boolean {
        // An ad that is not ready yet makes this return false. Pause and shown events come later
        // from onAdDisplayed, not from here.
        return if (interstitialAd != null && interstitialAd?.isReady == true) {
            interstitialAd?.showAd()
            true
        } else if (rewardedAd != null && rewardedAd?.isReady == true) {
            rewardedAd?.showAd()
            true
        } else {
            false
        }
    }

    override fun unloadInternal() {
        adUnitId?.let {
            AppLovinMaxHelper.removeUnitIdInUse(it)
        }

        interstitialAd?.destroy()
        interstitialAd = null
        rewardedAd?.destroy()
        rewardedAd = null

        // After unload, shouldClearInteractionListener returns true again.
        waitingForRewardCallback = false
    }

    override fun shouldClearInteractionListener(): Boolean {
        // Interstitial loads never set the flag, so for them this is true unless a rewarded load
        // ran earlier on the same instance.
        return !waitingForRewardCallback
    }

    private fun createMaxAdListener(): MaxAdListener {
        return object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                notifyListenerThatAdFailedToLoad(error?.message)
            }

            override fun onAdDisplayed(ad: MaxAd?) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked(ad: MaxAd?) {
                notifyListenerThatAdWasClicked()
            }

            /**
             * Hiding and display failures report nothing to the listener.
             */
            override fun onAdHidden(ad: MaxAd?) {
            }

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
            }
        }
    }

    private fun createMaxRewardedAdListener(): MaxRewardedAdListener {
        return object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdDisplayed(ad: MaxAd?) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdHidden(ad: MaxAd?) {
            }

            override fun onAdClicked(ad: MaxAd?) {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                notifyListenerThatAdFailedToLoad(error?.message)
            }

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
            }

            override fun onRewardedVideoStarted(ad: MaxAd?) {
            }

            override fun onRewardedVideoCompleted(ad: MaxAd?) {
            }

            /**
             * The label and the amount as text are passed on, for example label "coins" with
             * amount 5 gives AATKitReward("coins", "5"). A null reward is still reported, as null.
             */
            override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
                if (reward != null) {
                    notifyListenerThatUserEarnedIncentive(AATKitReward(reward.label, reward.amount.toString()))
                } else {
                    notifyListenerThatUserEarnedIncentive(null)
                }
                // Clearing is posted to the handler, so it runs after this callback returns rather
                // than inside it.
                handler.post {
                    // The reward has been delivered, so the interaction listener is no longer needed
                    setInteractionListener(null)
                }
            }
        }
    }
}
