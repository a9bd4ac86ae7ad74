/*
 * Adapts Smaato interstitial and rewarded interstitial ads to FullscreenAd. load chooses the
 * rewarded path when the ad ID has the "RewardedVideo:" prefix, gets an ad space ID from
 * SmaatoHelper, and starts an asynchronous SDK load with a listener kept in a field. The
 * listener's onAdLoaded stores the delivered ad object, and showInternal later shows it. The other
 * callbacks forward failure, show, click and reward events to the base class, while close and TTL
 * expiry are not forwarded. unloadInternal drops the listener and ad references.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmaatoHelper
import com.smaato.sdk.interstitial.EventListener
import com.smaato.sdk.interstitial.Interstitial
import com.smaato.sdk.interstitial.InterstitialAd
import com.smaato.sdk.interstitial.InterstitialError
import com.smaato.sdk.interstitial.InterstitialRequestError
import com.smaato.sdk.rewarded.EventListener as RewardedEventListener
import com.smaato.sdk.rewarded.RewardedError
import com.smaato.sdk.rewarded.RewardedInterstitial
import com.smaato.sdk.rewarded.RewardedInterstitialAd
import com.smaato.sdk.rewarded.RewardedRequestError

class SmaatoFullscreen : FullscreenAd() {
    private var interstitialAd: InterstitialAd? = null
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    private var interstitialEventListener: EventListener? = null
    private var rewardedEventListener: RewardedEventListener? = null
    /**
     * Decides the path in both load and showInternal, so the two stay consistent for one ad.
     */
    private var rewardedAdInUse = false

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        try {
            if (adId.startsWith("RewardedVideo:")) {
                rewardedAdInUse = true
            }
            // The full adId, prefix included, goes to the helper. The application comes from the
            // base class's activity property rather than the parameter.
            val adSpaceId = SmaatoHelper.initAndExtractAdSpaceId(adId, this.activity.application)
            if (rewardedAdInUse) {
                rewardedEventListener = createRewardedEventListener()
                // The SDK delivers the ad object asynchronously to onAdLoaded, which stores it for
                // showInternal.
                RewardedInterstitial.loadAd(adSpaceId, rewardedEventListener!!)
            } else {
                interstitialEventListener = createInterstitialEventListener()
                Interstitial.loadAd(adSpaceId, interstitialEventListener!!)
            }
            // true only means that a load request was issued.
            return true
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
        }
        return false
    }

    override fun showInternal(): Boolean {
        // Returns true whether or not an ad object has arrived. With none stored, the safe call
        // does nothing.
        if (rewardedAdInUse) {
            rewardedInterstitialAd?.showAd()
        } else {
            interstitialAd?.showAd(this.activity)
        }
        return true
    }

    override fun unloadInternal() {
        // Drops the references so that a later show finds no ad to display.
        interstitialEventListener = null
        rewardedEventListener = null

        if (interstitialAd != null) {
            interstitialAd = null
        }
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd = null
        }
    }

    private fun createInterstitialEventListener(): EventListener {
        return object : EventListener {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                // Stores the delivered ad. showInternal can only display an ad once this field is
                // set.
                this@SmaatoFullscreen.interstitialAd = interstitialAd
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToLoad(interstitialRequestError: InterstitialRequestError) {
                notifyListenerThatAdFailedToLoad(interstitialRequestError.interstitialError.toString())
            }

            /**
             * Errors raised after a successful load are reported through the same load-failure
             * notification.
             */
            override fun onAdError(interstitialAd: InterstitialAd, interstitialError: InterstitialError) {
                notifyListenerThatAdFailedToLoad(interstitialError.toString())
            }

            /**
             * Both onAdOpened and onAdImpression send the pause and shown notifications.
             */
            override fun onAdOpened(interstitialAd: InterstitialAd) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            /**
             * Closing sends no dismissal notification from this adapter.
             */
            override fun onAdClosed(interstitialAd: InterstitialAd) {
            }

            override fun onAdClicked(interstitialAd: InterstitialAd) {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdImpression(interstitialAd: InterstitialAd) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdTTLExpired(interstitialAd: InterstitialAd) {
            }
        }
    }

    private fun createRewardedEventListener(): RewardedEventListener {
        return object : RewardedEventListener {
            override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
                // Same as the interstitial path: the stored ad is what showInternal displays.
                this@SmaatoFullscreen.rewardedInterstitialAd = rewardedInterstitialAd
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToLoad(rewardedRequestError: RewardedRequestError) {
                notifyListenerThatAdFailedToLoad(rewardedRequestError.rewardedError.toString())
            }

            override fun onAdError(
                rewardedInterstitialAd: RewardedInterstitialAd,
                rewardedError: RewardedError
            ) {
                notifyListenerThatAdFailedToLoad(rewardedError.toString())
            }

            /**
             * For rewarded ads, the start of playback counts as the ad being shown.
             */
            override fun onAdStarted(rewardedInterstitialAd: RewardedInterstitialAd) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdReward(rewardedInterstitialAd: RewardedInterstitialAd) {
                // The incentive is reported with null details.
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onAdClosed(rewardedInterstitialAd: RewardedInterstitialAd) {
            }

            override fun onAdClicked(rewardedInterstitialAd: RewardedInterstitialAd) {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdTTLExpired(rewardedInterstitialAd: RewardedInterstitialAd) {
            }
        }
    }
}
