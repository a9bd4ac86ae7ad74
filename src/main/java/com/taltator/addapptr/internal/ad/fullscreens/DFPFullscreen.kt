/*
 * Loads and shows a Google Ad Manager fullscreen ad in one of three formats, chosen by a prefix of
 * the ad id: interstitial, rewarded or app-open. load builds one request carrying consent,
 * location and targeting. It can let Prebid add demand to that request first, then hands it to the
 * matching SDK loader, whose callback stores the loaded ad and attaches a common content callback.
 * showInternal shows whichever ad is stored, guarded by a flag shared by all instances. The
 * content callback tracks showing and reports clicks through app pauses, and unloadInternal
 * detaches the callbacks and clears the stored ads and state.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.ad.networkhelpers.PrebidHelper
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.module.LifecycleHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import org.prebid.mobile.InterstitialAdUnit
import org.prebid.mobile.ResultCode
import org.prebid.mobile.RewardedVideoAdUnit
import org.prebid.mobile.Signals
import org.prebid.mobile.VideoBaseAdUnit

class DFPFullscreen : FullscreenAd() {
    private var interstitialAd: AdManagerInterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    private var appOpenAd: AppOpenAd? = null
    private var lifecycleListener: LifecycleHelper.Listener? = null
    /**
     * Load time of the app-open ad in milliseconds; showInternal refuses that ad once four hours
     * have passed since it, and unload resets it to 0.
     */
    private var timeWhenLoadedAppOpenAds: Long = 0
    /**
     * Per-instance record that this ad is on screen, so unload clears the shared isShowingAd flag
     * only when this instance set it.
     */
    private var showing = false

    override fun showInternal(): Boolean {
        // Nothing is shown while the shared flag is set; otherwise the fields are checked in the
        // order interstitial, rewarded, app-open, and the first non-null one is shown.
        if (!isShowingAd) {
            if (interstitialAd != null) {
                interstitialAd!!.show(activity)
                return true
            } else if (rewardedAd != null) {
                rewardedAd!!.show(activity, createOnUserEarnedRewardListener())
                return true
            } else if (appOpenAd != null) {
                // ONE_HOUR * 4 is 14,400,000 ms: an app-open ad loaded five hours earlier is not
                // shown and false is returned, while one loaded an hour ago is shown.
                if (System.currentTimeMillis() - timeWhenLoadedAppOpenAds < ONE_HOUR * 4) {
                    appOpenAd!!.show(activity)
                    return true
                }
            }
        }
        return false
    }

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // The transformed key may carry a format prefix: for "RewardedVideo:/123/x" the format is
        // RewardedVideo and the unit is "/123/x". A key without a colon is treated as Fullscreen
        // with the whole key as unit, and parts after the second are dropped.
        val parts = DFPHelper.addChildAccountIdToKey(adId).split(":").toTypedArray()
        val (format, key) = if (parts.size >= 2) parts[0] to parts[1] else "Fullscreen" to parts[0]

        //Initialize Google Mobile Ads SDK
        MobileAds.initialize(this.activity)

        // Muting is set on the Mobile Ads SDK as a whole, so it applies to every Google ad in the
        // app, not only this one.
        MobileAds.setAppMuted(isMuteVideoAds)

        // One request object is passed to both Prebid's fetchDemand and the Google load, so the
        // targeting Prebid adds to it reaches the ad server.
        val request = getAdRequest(targetingInformation)

        // Fullscreen, RewardedVideo and AppOpen match ignoring case.
        if (format.equals("Fullscreen", ignoreCase = true)) {
            // Without a Prebid ad unit in the extra info, the interstitial loads straight away;
            // with one, the Google load waits until Prebid calls back, whatever the result code.
            val prebidExtractedAdUnit = PrebidHelper.initAndExtractAdUnit(activity.applicationContext, config.extraInfo)

            if (prebidExtractedAdUnit != null) {
                InterstitialAdUnit(prebidExtractedAdUnit).fetchDemand(request) { resultCode: ResultCode? ->
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(javaClass, "Prebid result code: " + resultCode)
                    }
                    AdManagerInterstitialAd.load(
                        activity.applicationContext,
                        key,
                        request,
                        createAdManagerInterstitialAdLoadCallback()
                    )
                }
            } else {
                AdManagerInterstitialAd.load(
                    activity.applicationContext,
                    key,
                    request,
                    createAdManagerInterstitialAdLoadCallback()
                )
            }

        } else if (format.equals("RewardedVideo", ignoreCase = true)) {
            val prebidExtractedAdUnit = PrebidHelper.initAndExtractAdUnit(activity.applicationContext, config.extraInfo)

            if (prebidExtractedAdUnit != null) {
                val prebidAdUnit = RewardedVideoAdUnit(prebidExtractedAdUnit)
                val parameters = VideoBaseAdUnit.Parameters()
                // These Prebid video parameters describe what the rewarded slot accepts, and the
                // playback method follows the mute setting so bidders know whether sound starts
                // on.
                parameters.mimes = listOf("video/x-flv", "video/mp4")
                if (isMuteVideoAds) {
                    parameters.playbackMethod = listOf(Signals.PlaybackMethod.AutoPlaySoundOff)
                } else {
                    parameters.playbackMethod = listOf(Signals.PlaybackMethod.AutoPlaySoundOn)
                }
                parameters.protocols = listOf(Signals.Protocols.VAST_2_0, Signals.Protocols.VAST_3_0)
                prebidAdUnit.parameters = parameters

                prebidAdUnit.fetchDemand(request) { resultCode: ResultCode? ->
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(javaClass, "Prebid result code: " + resultCode)
                    }
                    RewardedAd.load(
                        activity.applicationContext,
                        key,
                        request,
                        createRewardedAdLoadCallback()
                    )
                }
            } else {
                RewardedAd.load(
                    activity.applicationContext,
                    key,
                    request,
                    createRewardedAdLoadCallback()
                )
            }

        } else if (format.equals("AppOpen", ignoreCase = true)) {
            // The app-open ad is requested in the activity's current orientation; any value other
            // than portrait, including undefined, asks for landscape.
            val orientation = activity.resources.configuration.orientation
            AppOpenAd.load(
                this.activity,
                key,
                request,
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT
                } else {
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE
                },
                createAppOpenAdLoadCallback()
            )
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    javaClass,
                    "Wrong ad format provided for DFP fullscreen. Check your network key configuration."
                )
            }
            // An unknown format fails synchronously: the listener is told and false is returned,
            // while every other branch returns true and reports its outcome later.
            notifyListenerThatAdFailedToLoad("Wrong ad format provided for DFP fullscreen.")
            return false
        }
        return true
    }

    private fun getAdRequest(targetingInformation: TargetingInformation?): AdManagerAdRequest {
        val builder = AdManagerAdRequest.Builder()
        builder.setRequestAgent("AddApptr")

        //DFP IAB TCF
        @Suppress("DEPRECATION")
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2
            && ConsentHelper.getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD) {
            // Reached only when consent is required, the consent string is not version 2 and DFP
            // consent is withheld; the extras then ask for non-personalised ads and restricted
            // data processing, and no location is attached.
            val extras = Bundle()
            extras.putString("npa", "1")
            extras.putInt("rdp", 1)
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        } else {
            val location = LocationUtils.getLocation()
            if (location != null) {
                builder.setLocation(location)
            }
        }
        //Keywords
        if (targetingInformation != null) {
            if (targetingInformation.keywordTargetingMap != null) {
                // Each key is added once per value, so a key mapped to three values adds three
                // targeting pairs.
                for ((key, value) in targetingInformation.keywordTargetingMap!!) {
                    for (eachValue in value) {
                        builder.addCustomTargeting(key, eachValue)
                    }
                }
            }

            //Content URL
            val contentTargetingUrl = targetingInformation.contentTargetingUrl
            if (contentTargetingUrl != null) {
                builder.setContentUrl(contentTargetingUrl)
            }
        }
        return builder.build()
    }

    override fun unloadInternal() {
        // An unloaded ad is off the screen even when the SDK's close comes later, to no callback.
        if (showing) {
            isShowingAd = false
        }
        //Unregister from LifecycleHelper
        if (lifecycleListener != null) {
            LifecycleHelper.removeListener(lifecycleListener!!)
            // The listener is registered on each show and removed when the ad closes or here.
            // Clearing it prevents a second removal.
            lifecycleListener = null
        }
        // Each content callback is detached before its ad reference is dropped, so later SDK
        // events for that ad no longer reach this object.
        if (interstitialAd != null) {
            interstitialAd!!.fullScreenContentCallback = null
        }
        interstitialAd = null
        if (rewardedAd != null) {
            rewardedAd!!.fullScreenContentCallback = null
        }
        rewardedAd = null
        if (appOpenAd != null) {
            appOpenAd!!.fullScreenContentCallback = null
        }
        appOpenAd = null
        timeWhenLoadedAppOpenAds = 0
    }

    private fun createAdManagerInterstitialAdLoadCallback(): AdManagerInterstitialAdLoadCallback {
        return object : AdManagerInterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                super.onAdLoaded(interstitialAd)

                // The ad gets its content callback before the load is reported, so a show started
                // from the load notification still reports its events.
                this@DFPFullscreen.interstitialAd = interstitialAd
                if (this@DFPFullscreen.interstitialAd != null) {
                    this@DFPFullscreen.interstitialAd!!.fullScreenContentCallback =
                        createFullScreenContentCallback()
                }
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
                if (rewardedAd != null) {
                    rewardedAd!!.fullScreenContentCallback = createFullScreenContentCallback()
                }
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }
    }

    private fun createOnUserEarnedRewardListener(): OnUserEarnedRewardListener {
        // The SDK's reward becomes an AATKitReward with the amount as text, for example type
        // "coins" and amount 10 give the amount "10".
        return OnUserEarnedRewardListener { rewardItem ->
            val aatKitReward = AATKitReward(
                rewardItem.type,
                rewardItem.amount.toString()
            )
            notifyListenerThatUserEarnedIncentive(aatKitReward)
        }
    }

    private fun createAppOpenAdLoadCallback(): AppOpenAd.AppOpenAdLoadCallback {
        return object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                super.onAdLoaded(ad)
                appOpenAd = ad
                if (appOpenAd != null) {
                    appOpenAd!!.fullScreenContentCallback = createFullScreenContentCallback()
                }
                // The load time is stamped before the load is reported, so the four-hour check in
                // showInternal counts from this moment.
                timeWhenLoadedAppOpenAds = System.currentTimeMillis()
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }
    }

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
                super.onAdFailedToShowFullScreenContent(adError)
                // A show failure goes to the same failure notification used for load errors, and
                // neither showing flag is set because the ad never appeared.
                notifyListenerThatAdFailedToLoad(adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                isShowingAd = true
                showing = true
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()

                //A click is reported when the app is about to pause while the ad is shown
                lifecycleListener = object : LifecycleHelper.Listener {
                    override fun onAppPaused() {}
                    override fun onAppWillPause() {
                        notifyListenerThatAdWasClicked()
                    }

                    override fun onActivityResume() {}
                    override fun onActivityPause() {}
                }
                LifecycleHelper.addListener(lifecycleListener!!)
            }
        }
    }

    companion object {
        /**
         * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
         */
        private const val ONE_HOUR = 60 * 60 * 1000
        /**
         * Lives in the companion object, so it is shared by all instances and records whether any
         * DFP fullscreen is currently on screen.
         */
        private var isShowingAd = false
    }
}
