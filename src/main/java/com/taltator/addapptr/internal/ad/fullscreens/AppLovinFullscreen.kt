/*
 * Loads and shows an AppLovin interstitial or rewarded ad, choosing the kind by parsing the ad id,
 * and reports load, click, show and reward events to the FullscreenAd listener. load reads the
 * format, SDK key and optional zone, claims the zone or the shared no-zone slot for rewarded ads,
 * then starts an asynchronous load whose listener stores the received ad. showInternal shows
 * whichever object load created, and unloadInternal releases the zone or the no-zone slot this
 * instance claimed. load has to run before showInternal, or there is nothing to show and it
 * returns false.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppLovinHelper
import com.taltator.addapptr.internal.module.Logger

class AppLovinFullscreen : FullscreenAd() {
    private var incentivizedInterstitial: AppLovinIncentivizedInterstitial? = null
    private var adDialog: AppLovinInterstitialAdDialog? = null
    private var ad: AppLovinAd? = null
    private var zoneId: String? = null
    /**
     * Set on the first click and not reset in this class, so each instance reports at most one
     * click.
     */
    private var adWasClicked = false
    /**
     * True only for the instance that claimed the shared no-zone flag, so unloadInternal clears
     * the flag only for its owner.
     */
    private var holdsRewardedVideoWithoutZoneId = false

    companion object {
        /**
         * Shared by all instances, so only one rewarded video without a zone id can be loaded at a
         * time. Set in load and cleared in unloadInternal of the instance that set it.
         */
        private var usedRewardedVideoWithoutZoneId = false
    }

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        // The ad id is split as "format:sdkKey:zoneId". For example, "RewardedVideo:key:zone1"
        // sets all three and "RewardedVideo:key" has no zone. A two-part id not starting with a
        // format name, such as "key:zone1", is read as Fullscreen with a zone. A single part is
        // only the SDK key. Parts after the third are ignored.
        val parts = adId.split(":").toTypedArray()
        val format: String
        val sdkKey: String
        val zoneId: String?
        if (parts.size >= 3) {
            format = parts[0]
            sdkKey = parts[1]
            zoneId = parts[2]
        } else {
            if (parts.size >= 2) {
                // This comparison is case-sensitive, while the later format check ignores case. So
                // "rewardedvideo:key" lands in the else branch and becomes Fullscreen with SDK key
                // "rewardedvideo" and zone "key".
                if (parts[0] == "Fullscreen" || parts[0] == "RewardedVideo") {
                    format = parts[0]
                    sdkKey = parts[1]
                    zoneId = null
                } else {
                    format = "Fullscreen"
                    sdkKey = parts[0]
                    zoneId = parts[1]
                }
            } else {
                format = "Fullscreen"
                sdkKey = parts[0]
                zoneId = null
            }
        }

        // The SDK instance is looked up by the parsed key, so different keys in ad ids use
        // separate SDK instances.
        val appLovinSdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkSettings(activity), activity)

        // Here case is ignored, so a three-part id such as "rewardedVideo:key:zone1" still loads a
        // rewarded ad.
        if (format.equals("RewardedVideo", ignoreCase = true)) {
            if (zoneId != null) {
                try {
                    // If the helper refuses the zone id, load fails before any rewarded ad is
                    // created, and this instance keeps no zone to release.
                    AppLovinHelper.addZoneIdInUse(zoneId)
                } catch (e: Exception) {
                    notifyListenerThatAdFailedToLoad(e.message)
                    return false
                }
                // The zone is stored only after the helper accepted it, so unloadInternal never
                // releases a zone that this instance did not claim.
                this.zoneId = zoneId

                incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(zoneId, appLovinSdk)
                incentivizedInterstitial?.preload(createAdLoadListener())
            } else {
                incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(appLovinSdk)
                // If another instance holds the no-zone slot, load fails here.
                // holdsRewardedVideoWithoutZoneId stays false, so unloading this instance cannot
                // clear the other instance's claim.
                if (usedRewardedVideoWithoutZoneId) {
                    notifyListenerThatAdFailedToLoad("AppLovin rewarded video is already used without zoneId")
                    return false
                }
                usedRewardedVideoWithoutZoneId = true
                holdsRewardedVideoWithoutZoneId = true
                incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(appLovinSdk)
                incentivizedInterstitial?.preload(createAdLoadListener())
            }
        } else if (format.equals("Fullscreen", ignoreCase = true)) {
            // The click listener is attached to the dialog at creation. The ad itself comes later
            // through the load listener and is passed to showAndRender.
            adDialog = AppLovinInterstitialAd.create(appLovinSdk, activity).apply {
                setAdClickListener(createAdClickListener())
            }

            if (zoneId != null) {
                // A zone id loads that zone's next ad. Without one, a generic interstitial-size ad
                // is requested. Both paths report through the same listener.
                appLovinSdk.adService.loadNextAdForZoneId(zoneId, createAdLoadListener())
            } else {
                appLovinSdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, createAdLoadListener())
            }
        } else {
            // Any other format, for example "Banner:key:zone1", fails without creating an ad
            // object.
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Wrong ad format provided for AppLovin fullscreen. Check your network key configuration.")
            }
            notifyListenerThatAdFailedToLoad("Wrong ad format provided for AppLovin fullscreen.")
            return false
        }
        // True means a load was started, not that an ad arrived. The outcome is reported later
        // from the load listener.
        return true
    }

    /**
     * adReceived keeps the ad in the field that showInternal passes to showAndRender. A failure
     * reports the SDK's numeric code as text, for example "error code 204".
     */
    private fun createAdLoadListener(): AppLovinAdLoadListener {
        return object : AppLovinAdLoadListener {
            override fun adReceived(appLovinAd: AppLovinAd) {
                ad = appLovinAd
                notifyListenerThatAdWasLoaded()
            }

            override fun failedToReceiveAd(errorCode: Int) {
                notifyListenerThatAdFailedToLoad("error code $errorCode")
            }
        }
    }

    private fun createAdClickListener(): AppLovinAdClickListener {
        return AppLovinAdClickListener {
            if (!adWasClicked) {
                adWasClicked = true
                notifyListenerThatAdWasClicked()
            }
        }
    }

    /**
     * The dialog is checked first. Pause and shown events are reported right after the show call,
     * not from an SDK display callback.
     */
    public override fun showInternal(): Boolean {
        if (adDialog != null) {
            adDialog?.showAndRender(ad)
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        } else if (incentivizedInterstitial != null) {
            incentivizedInterstitial?.show(activity, createRewardListener(), null, null, createAdClickListener())
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }
        return false
    }

    private fun createRewardListener(): AppLovinAdRewardListener {
        return object : AppLovinAdRewardListener {
            /**
             * The reward is built from the "currency" and "amount" extras. Null extras report a
             * null reward. The over-quota, rejected and validation-failure callbacks report
             * nothing.
             */
            override fun userRewardVerified(appLovinAd: AppLovinAd?, extras: Map<String, String>?) {
                notifyListenerThatUserEarnedIncentive(
                        extras?.let { AATKitReward(extras["currency"], extras["amount"]) }
                )
            }

            override fun userOverQuota(appLovinAd: AppLovinAd?, map: Map<String, String>?) {}
            override fun userRewardRejected(appLovinAd: AppLovinAd?, map: Map<String, String>?) {}
            override fun validationRequestFailed(appLovinAd: AppLovinAd, errorCode: Int) {}
        }
    }

    public override fun unloadInternal() {
        // The property is copied to a local so the null check smart-casts for the helper call.
        val zoneId = zoneId
        // With a zone id, only that zone is released. Only the zone-less rewarded ad that set the
        // shared no-zone flag clears it.
        if (zoneId != null) {
            AppLovinHelper.removeZoneIdInUse(zoneId)
        } else if (holdsRewardedVideoWithoutZoneId) {
            usedRewardedVideoWithoutZoneId = false
        }
    }
}
