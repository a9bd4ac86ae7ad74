/*
 * Wraps the Google Mobile Ads interstitial, rewarded and app open formats behind FullscreenAd.
 * load reads the format and key from the ad id, initializes MobileAds, builds a request carrying
 * consent, location and keyword targeting, and starts the load for that format. The load callbacks
 * store the ad, attach a shared full-screen content callback and then notify the listener.
 * showInternal shows whichever ad is held. The content callback tracks on-screen state in a flag
 * shared across all instances and one kept per instance, and while an ad is shown it registers a
 * lifecycle listener that reports an app pause as a click.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.module.LifecycleHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

internal class AdMobFullscreen : FullscreenAd() {

    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    private var appOpenAd: AppOpenAd? = null
    private var timeWhenLoadedAppOpenAds: Long = 0
    private var lifecycleListener: LifecycleHelper.Listener? = null
    private var showing = false

    /**
     * Formats are checked in the order interstitial, rewarded, app open. Returning true means show
     * was requested, not that the ad appeared. Returns false when no ad is held or any AdMob
     * fullscreen is already marked as on screen.
     */
    override fun showInternal(): Boolean {
        return when {
            interstitialAd != null && !isShowingAd -> {
                interstitialAd?.show(activity)
                true
            }
            rewardedAd != null && !isShowingAd -> {
                rewardedAd?.show(activity, createOnUserEarnedRewardListener())
                true
            }
            // app open ads are only shown within four hours after loading
            appOpenAd != null && !isShowingAd && System.currentTimeMillis() - timeWhenLoadedAppOpenAds < 4 * ONE_HOUR -> {
                appOpenAd?.show(activity)
                true
            }
            else -> false
        }
    }

    /**
     * True means a load request was started; whether an ad arrives is reported later through the
     * load callbacks. For example, "RewardedVideo:abc" gives type RewardedVideo and key abc. In
     * "a:b:c" anything after the second part is ignored. An id with no colon is used whole as the
     * key.
     */
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        val adIds = adId.split(":")
        // ad id has the form "<adType>:<adKey>"; without a type prefix it is treated as "Fullscreen"
        val adKey: String
        val adType: String
        if (adIds.size >= 2) {
            adKey =  adIds[1]
            adType = adIds[0]
        } else {
            adKey = adIds[0]
            adType = "Fullscreen"
        }

        MobileAds.initialize(this.activity)
        MobileAds.setAppMuted(isMuteVideoAds)
        // The type match ignores case, so "fullscreen" and "FULLSCREEN" both select interstitials.
        when {
            adType.equals("Fullscreen", true) -> InterstitialAd.load(
                activity.applicationContext, adKey, getAdRequest(targetingInformation),
                createInterstitialAdLoadCallback()
            )
            adType.equals("RewardedVideo", true) -> RewardedAd.load(
                activity.applicationContext, adKey, getAdRequest(targetingInformation),
                createRewardedAdLoadCallback()
            )
            adType.equals("AppOpen", true) -> AppOpenAd.load(
                this.activity, adKey, getAdRequest(targetingInformation),
                when (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    true -> AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT
                    else -> AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE
                },
                createAppOpenAdLoadCallback()
            )
            else -> {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(
                        this, "Wrong ad format provided for AdMob fullscreen. Check your network key " +
                                "configuration."
                    )
                }
                // An unknown type fails at once, with no SDK load. MobileAds has already been
                // initialized and muted above.
                notifyListenerThatAdFailedToLoad("Wrong ad format provided for AdMob fullscreen.")
                return false
            }
        }

        return true
    }

    /**
     * Builds a fresh request on each load. The non-personalized path is taken only when consent is
     * required, the consent string is not version 2, and this network's non-IAB consent is
     * withheld. On that path no location is attached.
     */
    private fun getAdRequest(targetingInformation: TargetingInformation?): AdRequest {
        val builder = AdRequest.Builder()

        builder.setRequestAgent("AddApptr")

        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentStringVersion() !=
            ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
            ConsentHelper.getConsentForNetwork(config.network) == NonIABConsent.WITHHELD
        ) {
            val extras = Bundle()
            // These are the AdMob adapter extras that ask for non-personalized ads and restricted
            // data processing.
            extras.putString("npa", "1")
            extras.putInt("rdp", 1)
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        } else {
            LocationUtils.getLocation()?.let {
                builder.setLocation(it)
            }
        }

        // Only the map's values are used and its keys are dropped. For example, {"a": ["x", "y"],
        // "b": null} adds keywords x and y and skips b.
        targetingInformation?.keywordTargetingMap?.values?.let {
            for (keywordList in it) {
                if (keywordList == null) {
                    continue
                }
                for (value in keywordList) {
                    builder.addKeyword(value)
                }
            }
        }

        targetingInformation?.contentTargetingUrl?.let {
            builder.setContentUrl(it)
        }

        return builder.build()
    }

    /**
     * Detaching each fullScreenContentCallback stops late SDK events from changing this instance's
     * state after unload. Removing the lifecycle listener stops later app pauses from being
     * reported as clicks.
     */
    override fun unloadInternal() {
        // An unloaded ad is off the screen even when the SDK's close comes later, to no callback.
        if (showing) {
            isShowingAd = false
        }
        lifecycleListener?.let {
            LifecycleHelper.removeListener(it)
        }

        interstitialAd?.fullScreenContentCallback = null
        interstitialAd = null

        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null

        appOpenAd?.fullScreenContentCallback = null
        appOpenAd = null
        timeWhenLoadedAppOpenAds = 0
    }

    /**
     * The ad is stored and its content callback attached before the listener is notified. A show
     * started from the loaded notification therefore finds the ad ready.
     */
    private fun createInterstitialAdLoadCallback(): InterstitialAdLoadCallback {
        return object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                super.onAdLoaded(ad)
                interstitialAd = ad
                interstitialAd?.fullScreenContentCallback = createFullScreenContentCallback()
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }
    }

    private fun createRewardedAdLoadCallback(): RewardedAdLoadCallback {
        return object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                super.onAdLoaded(ad)
                rewardedAd = ad
                rewardedAd?.fullScreenContentCallback = createFullScreenContentCallback()
                notifyListenerThatAdWasLoaded()
            }
            
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }
    }

    /**
     * The reward amount is passed on as text, so type "coins" with amount 10 becomes
     * AATKitReward("coins", "10").
     */
    private fun createOnUserEarnedRewardListener(): OnUserEarnedRewardListener {
        return OnUserEarnedRewardListener { rewardItem ->
            notifyListenerThatUserEarnedIncentive(AATKitReward(rewardItem.type, rewardItem.amount.toString()))
        }
    }

    private fun createAppOpenAdLoadCallback(): AppOpenAd.AppOpenAdLoadCallback {
        return object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(openAd: AppOpenAd) {
                super.onAdLoaded(openAd)
                appOpenAd = openAd
                appOpenAd?.fullScreenContentCallback = createFullScreenContentCallback()
                // The timestamp is set before notifying and starts the four-hour window checked in
                // showInternal.
                timeWhenLoadedAppOpenAds = System.currentTimeMillis()
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }
    }

    /**
     * A new callback is created for each loaded ad, and all of them share the companion
     * isShowingAd flag.
     */
    private fun createFullScreenContentCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                isShowingAd = false
                showing = false
                // The ad is off the screen, so a later pause of the app is no click on it.
                lifecycleListener?.let {
                    LifecycleHelper.removeListener(it)
                }
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // A show failure is reported through the load-failure path and leaves the
                // on-screen flags unchanged.
                notifyListenerThatAdFailedToLoad(adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                // The shared flag blocks every other AdMob fullscreen instance from showing until
                // this ad is dismissed.
                isShowingAd = true
                showing = true
                // The pause-for-ad notice is sent before the shown notice.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                // A listener is created anew for each show. While the ad is on screen, any app
                // pause is reported as a click on it. Only onAppWillPause acts; the other hooks do
                // nothing.
                lifecycleListener = object : LifecycleHelper.Listener {
                    override fun onAppWillPause() {
                        notifyListenerThatAdWasClicked()
                    }

                    override fun onAppPaused() {
                        //not needed
                    }

                    override fun onActivityPause() {
                        //not needed
                    }

                    override fun onActivityResume() {
                        //not needed
                    }
                }
                LifecycleHelper.addListener(lifecycleListener as LifecycleHelper.Listener)
            }
        }
    }

    companion object {
        /**
         * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
         */
        private const val ONE_HOUR = 3600000

        // shared by all instances, so no AdMob fullscreen is shown while another one is on screen
        private var isShowingAd = false
    }
}
