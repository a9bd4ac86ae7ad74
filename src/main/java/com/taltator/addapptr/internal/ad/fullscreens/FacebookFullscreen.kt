/*
 * Wraps the Audience Network SDK as a fullscreen ad that is either an interstitial or a rewarded
 * video, chosen by a format prefix in the ad id. load checks consent, initializes the SDK if
 * needed, starts the request and keeps the created ad object. SDK listener callbacks then report
 * loaded, failed, clicked, shown and reward events to the base class's listener. showInternal uses
 * whichever of the two fields is set, and unloadInternal destroys both.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.module.Logger

internal class FacebookFullscreen : FullscreenAd() {

    /**
     * Each load call sets at most one of these two; showInternal checks the interstitial first.
     */
    private var interstitial: InterstitialAd? = null
    private var rewardedVideo: RewardedVideoAd? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // When consent applies and Facebook's consent is withheld, loading stops before any SDK
        // call and reports a failure.
        if (ConsentHelper.isConsentRequired()) {
            if (ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK) == NonIABConsent.WITHHELD) {
                notifyListenerThatAdFailedToLoad("GDPR consent witheld. Facebook ads will not load.")
                return false
            }
        }

        // An id like "RewardedVideo:123" gives format RewardedVideo and placement 123, while a
        // bare "123" defaults to Fullscreen; only the first two colon-separated parts are used.
        val parts = adId.split(":")
        val placementId: String
        val format: String
        if (parts.size >= 2) {
            format = parts[0]
            placementId = parts[1]
        } else {
            format = "Fullscreen"
            placementId = parts[0]
        }

        // Initialize the SDK if needed
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.buildInitSettings(activity).initialize()
        }

        if (format.equals("Fullscreen", ignoreCase = true)) {
            val interstitial = InterstitialAd(activity, placementId)
            val config = interstitial.buildLoadAdConfig().withAdListener(createListener()).build()
            interstitial.loadAd(config)
            this.interstitial = interstitial
        } else if (format.equals("RewardedVideo", ignoreCase = true)) {
            val rewardedVideo = RewardedVideoAd(activity, placementId)
            val config = rewardedVideo.buildLoadAdConfig().withAdListener(createRewardedVideoListener()).build()
            rewardedVideo.loadAd(config)
            this.rewardedVideo = rewardedVideo
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Wrong ad format provided for Facebook Audience Network fullscreen. Check your network key configuration.")
            }
            notifyListenerThatAdFailedToLoad("Wrong ad format provided for Facebook fullscreen.")
            return false
        }
        // True only means the request was started; the outcome arrives later through onAdLoaded or
        // onError.
        return true
    }

    private fun createRewardedVideoListener() = object : RewardedVideoAdListener {

        override fun onLoggingImpression(ad: Ad) {
        }

        override fun onRewardedVideoClosed() {
        }

        // Finishing the video grants the incentive, with no reward details attached.
        override fun onRewardedVideoCompleted() {
            notifyListenerThatUserEarnedIncentive(null)
        }

        override fun onError(ad: Ad, adError: AdError) {
            notifyListenerThatAdFailedToLoad(adError.errorMessage)
        }

        override fun onAdLoaded(ad: Ad) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdClicked(ad: Ad) {
            notifyListenerThatAdWasClicked()
        }
    }

    private fun createListener() = object : InterstitialAdListener {

        override fun onLoggingImpression(ad: Ad) {
        }

        override fun onInterstitialDismissed(ad: Ad) {
        }

        override fun onError(ad: Ad, adError: AdError) {
            notifyListenerThatAdFailedToLoad(adError.errorMessage)
        }

        override fun onAdLoaded(ad: Ad) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdClicked(ad: Ad) {
            notifyListenerThatAdWasClicked()
        }

        // For interstitials the pause and shown notifications come from this display callback, not
        // from showInternal.
        override fun onInterstitialDisplayed(ad: Ad) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }
    }

    /**
     * The interstitial's own show result is returned as is. The rewarded video is shown only when
     * the SDK reports it loaded, and the pause and shown notifications are sent before show, since
     * the rewarded listener above sends none.
     */
    public override fun showInternal(): Boolean {
        val interstitial = this.interstitial
        if (interstitial != null) {
            return interstitial.show()
        }

        val rewardedVideo = this.rewardedVideo
        if (rewardedVideo != null && rewardedVideo.isAdLoaded) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            rewardedVideo.show()
            return true
        }

        return false
    }

    public override fun unloadInternal() {
        interstitial?.destroy()
        rewardedVideo?.destroy()
    }
}
