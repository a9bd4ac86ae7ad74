/*
 * Adapts the FeedAd SDK to a fullscreen ad in two stages. load requests an interstitial and keeps
 * the request handle, and the request listener later stores the presenter that showing needs.
 * showInternal plays the ad through that presenter with a playback listener that reports clicks,
 * errors and incentive completion. unloadInternal cancels the request and drops both references,
 * so a later show returns false until a new load finishes.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.feedad.android.FeedAd
import com.feedad.android.FeedAdError
import com.feedad.android.InterstitialAd
import com.feedad.android.InterstitialAdPlaybackListener
import com.feedad.android.InterstitialAdPresenter
import com.feedad.android.InterstitialAdRequestListener
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.FeedAdHelper

internal class FeedAdFullscreen : FullscreenAd() {

    private var interstitialAd: InterstitialAd? = null
    /**
     * Set only by the request listener's onAdLoaded; null means no ad is ready to show.
     */
    private var feedAdInterstitialAdPresenter: InterstitialAdPresenter? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        val placementId: String
        // The id goes through removeRewardedVideoPrefix before the helper extracts the placement,
        // and any exception the helper throws becomes a load failure carrying its message.
        val adIdWithoutPrefix = removeRewardedVideoPrefix(adId)
        try {
            placementId = FeedAdHelper.initAndExtractPlacementId(activity.application, adIdWithoutPrefix)
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        }
        // When the SDK refuses the placement, no request is made and false is returned; otherwise
        // true only means the request is under way.
        if (FeedAd.canRequestAd(placementId)) {
            interstitialAd = FeedAd.requestInterstitialAd(activity, placementId, createInterstitialAdRequestListener(), FeedAdHelper.createAdRequestOptions(targetingInformation))
            return true
        } else {
            notifyListenerThatAdFailedToLoad("FeedAd fullscreen can't be requested")
            return false
        }
    }

    override fun unloadInternal() {
        interstitialAd?.cancel()
        interstitialAd = null
        feedAdInterstitialAdPresenter = null
    }

    override fun showInternal(): Boolean {
        val adPresenter = feedAdInterstitialAdPresenter ?: return false
        // The pause and shown notifications are sent right after show is called, not from a
        // playback callback.
        adPresenter.show(activity, createInterstitialAdPlaybackListener(), true)
        notifyListenerPauseForAd()
        notifyListenerThatAdIsShown()
        return true
    }

    private fun createInterstitialAdRequestListener(): InterstitialAdRequestListener {
        return object : InterstitialAdRequestListener {
            override fun onAdLoaded(interstitialAdPresenter: InterstitialAdPresenter) {
                feedAdInterstitialAdPresenter = interstitialAdPresenter
                notifyListenerThatAdWasLoaded()
            }

            override fun onError(feedAdError: FeedAdError) {
                notifyListenerThatAdFailedToLoad(feedAdError.errorMessage)
            }
        }
    }

    private fun createInterstitialAdPlaybackListener(): InterstitialAdPlaybackListener {
        return object : InterstitialAdPlaybackListener {
            /**
             * Completing the placement grants the incentive without reward details; cancel and
             * skip grant nothing.
             */
            override fun onPlacementComplete() {
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onError(feedAdError: FeedAdError) {
                notifyListenerThatAdFailedToLoad(feedAdError.errorMessage)
            }

            override fun onCanceled() {
                //not needed
            }

            override fun onSkipped() {
                //not needed
            }

            override fun onOpened() {
                notifyListenerThatAdWasClicked()
            }
        }
    }
}
