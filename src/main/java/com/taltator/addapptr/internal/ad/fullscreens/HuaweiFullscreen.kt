/*
 * Adapts Huawei's ad SDK to a fullscreen ad that is either an interstitial or a reward ad, picked
 * by a format prefix in the ad id. load initializes the SDK, applies mute and consent-based
 * request options, then starts the request. Listener callbacks report loaded, failed, clicked,
 * shown and reward events to the base class's listener. showInternal shows whichever ad reports
 * itself loaded, checking the interstitial first, and pause and resume are forwarded to the reward
 * ad around the base class's own handling.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.InterstitialAd
import com.huawei.hms.ads.RequestOptions
import com.huawei.hms.ads.reward.Reward
import com.huawei.hms.ads.reward.RewardAd
import com.huawei.hms.ads.reward.RewardAdLoadListener
import com.huawei.hms.ads.reward.RewardAdStatusListener
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.FullscreenAd

internal class HuaweiFullscreen : FullscreenAd() {

    private var interstitialAd: InterstitialAd? = null
    private var rewardAd: RewardAd? = null


    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // Same id rule as the Facebook adapter, but any format other than RewardedVideo falls back
        // to an interstitial, so this load never reports a wrong format and always returns true.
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

        val options: RequestOptions

        // Mute and request options are set on HwAds as a whole on every load, not on this ad
        // alone.
        HwAds.init(activity)
        HwAds.setVideoMuted(isMuteVideoAds)
        // setNonPersonalizedAd: 0 allows personalized ads, 1 requests non-personalized ads only
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            // First branch: consent is required and a version 2 string exists, so that string is
            // passed to the SDK with personalization allowed. Later branches request
            // non-personalized ads only when this network's consent is withheld.
            options = HwAds.getRequestOptions().toBuilder().setConsent(ConsentHelper.getConsentString())
                .setNonPersonalizedAd(0).build();
        } else if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentForNetwork(config.network) == NonIABConsent.WITHHELD) {
            options = HwAds.getRequestOptions().toBuilder().setNonPersonalizedAd(1).build()
        } else {
            options = HwAds.getRequestOptions().toBuilder().setNonPersonalizedAd(0).build()
        }
        HwAds.setRequestOptions(options)

        val adParam = AdParam.Builder().build()
        if (format.equals("RewardedVideo", ignoreCase = true)) {
            rewardAd = RewardAd(activity, placementId)
            // The result arrives through the load listener; the ad object is kept so showInternal
            // can check isLoaded.
            rewardAd?.loadAd(adParam, createRewardAdLoadListener())
        } else {
            interstitialAd = InterstitialAd(activity)
            interstitialAd?.adId = placementId
            interstitialAd?.adListener = createAdListener()
            interstitialAd?.loadAd(adParam)
        }
        return true
    }

    public override fun showInternal(): Boolean {
        // A null ad counts as not loaded, so with neither ad ready the method returns false.
        if (interstitialAd?.isLoaded == true) {
            interstitialAd?.show()
            return true
        }
        if (rewardAd?.isLoaded == true) {
            rewardAd?.show(activity, createRewardAdStatusListener())
            return true
        }
        return false
    }

    /**
     * The interstitial reference is only dropped, while the reward ad is destroyed first; both end
     * null, so showInternal returns false afterwards.
     */
    public override fun unloadInternal() {
        interstitialAd = null
        rewardAd?.destroy()
        rewardAd = null
    }

    /**
     * The reward ad pauses before the base class's pause and resumes after its resume.
     */
    override fun pause() {
        rewardAd?.pause()
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        rewardAd?.resume()
    }

    /**
     * Most callbacks notify the listener before delegating to the SDK's default handler;
     * onAdLoaded calls super first.
     */
    private fun createAdListener() = object : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdFailed(errorCode: Int) {
            notifyListenerThatAdFailedToLoad("error code $errorCode")
            super.onAdFailed(errorCode)
        }

        override fun onAdClicked() {
            notifyListenerThatAdWasClicked()
            super.onAdClicked()
        }

        override fun onAdOpened() {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            super.onAdOpened()
        }
    }

    private fun createRewardAdLoadListener(): RewardAdLoadListener {
        return object : RewardAdLoadListener() {
            override fun onRewardAdFailedToLoad(errorCode: Int) {
                notifyListenerThatAdFailedToLoad("error code $errorCode")
                super.onRewardAdFailedToLoad(errorCode)
            }

            override fun onRewardedLoaded() {
                super.onRewardedLoaded()
                notifyListenerThatAdWasLoaded()
            }
        }
    }

    private fun createRewardAdStatusListener(): RewardAdStatusListener {
        return object : RewardAdStatusListener() {
            /**
             * Reward ads send their pause and shown notifications from this status listener, which
             * is attached only when showInternal calls show.
             */
            override fun onRewardAdOpened() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                super.onRewardAdOpened()
            }

            override fun onRewarded(reward: Reward) {
                // The SDK reward's name and amount are passed on as the incentive, with the amount
                // turned into text; for example, amount 10 becomes "10".
                notifyListenerThatUserEarnedIncentive(
                    AATKitReward(reward.name, reward.amount.toString())
                )
                super.onRewarded(reward)
            }
        }
    }
}
