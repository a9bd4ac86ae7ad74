/*
 * Wraps Vungle as a FullscreenAd. load passes the prefix-stripped placement to
 * VungleHelper.makeRequest. On success it either reports the ad as loaded at once, when Vungle can
 * already play it, or starts Vungle.loadAd and waits for its callback. notifiedAdLoaded guards
 * against a second loaded notification, and isRewarded decides whether rewards are forwarded.
 * showInternal plays the ad only when Vungle reports it playable.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.VungleHelper
import com.vungle.warren.AdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

class VungleFullscreen : FullscreenAd() {
    private var placementId: String? = null
    /**
     * Set when the first loaded notification is sent. From then on, later load successes or errors
     * for the placement are not reported.
     */
    private var notifiedAdLoaded = false
    /**
     * Decided from the ad id prefix, and only when true does onAdRewarded forward a reward.
     */
    private var isRewarded = false

    /**
     * Returns whatever makeRequest returns. The loaded or failed result arrives later through the
     * helper's listener and the load callback.
     */
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        isRewarded = adId.startsWith("RewardedVideo")
        val placementWithoutPrefix = removeRewardedVideoPrefix(adId)
        return VungleHelper.makeRequest(
            activity, placementWithoutPrefix,
            object : VungleHelper.LoadListener {
                override fun onFailed(reason: String) {
                    notifyListenerThatAdFailedToLoad(reason)
                }

                override fun onSucceeded(placementId: String) {
                    loadVungleAd(placementId)
                }
            }
        )
    }

    private fun loadVungleAd(placementId: String) {
        // Stored before loading so that the load and playback callbacks can match events against
        // it, and so that showInternal has a placement to play.
        this.placementId = placementId
        // An ad that Vungle can already play is reported immediately, without a new loadAd call.
        if (Vungle.canPlayAd(placementId)) {
            notifiedAdLoaded = true
            notifyListenerThatAdWasLoaded()
        } else {
            Vungle.loadAd(placementId, null, createLoadCallback())
        }
    }

    private fun createLoadCallback(): LoadAdCallback {
        return object : LoadAdCallback {
            override fun onAdLoad(placementId: String) {
                // Events for other placements, and any repeat after the first loaded notification,
                // are dropped.
                if (!notifiedAdLoaded && placementId == this@VungleFullscreen.placementId) {
                    notifiedAdLoaded = true
                    notifyListenerThatAdWasLoaded()
                }
            }

            override fun onError(placementId: String, exception: VungleException) {
                // Errors arriving after the ad was already reported as loaded are ignored, so one
                // request never reports both success and failure.
                if (!notifiedAdLoaded && placementId == this@VungleFullscreen.placementId) {
                    notifyListenerThatAdFailedToLoad(exception.localizedMessage)
                }
            }
        }
    }

    private fun createPlaybackListener(): PlayAdCallback {
        return object : PlayAdCallback {
            override fun onAdStart(placementId: String) {
                if (placementId == this@VungleFullscreen.placementId) {
                    notifyListenerPauseForAd()
                    notifyListenerThatAdIsShown()
                }
            }

            /**
             * A playback error is reported through the load-failure notification, with a "Failed
             * to play: " prefix on the SDK message.
             */
            override fun onError(placementId: String, exception: VungleException) {
                if (placementId == this@VungleFullscreen.placementId) {
                    notifyListenerThatAdFailedToLoad("Failed to play: " + exception.localizedMessage)
                }
            }

            override fun onAdClick(placementId: String) {
                if (placementId == this@VungleFullscreen.placementId) {
                    notifyListenerThatAdWasClicked()
                }
            }

            override fun onAdRewarded(placementId: String) {
                // A reward is forwarded, without details, only for this placement and only when
                // the ad id marked it as rewarded.
                if (placementId == this@VungleFullscreen.placementId && isRewarded) {
                    notifyListenerThatUserEarnedIncentive(null)
                }
            }

            override fun onAdEnd(
                placementId: String,
                wasSuccessfulView: Boolean,
                wasCallToActionClicked: Boolean
            ) {
            }

            override fun onAdEnd(placementId: String) {
            }

            override fun onAdLeftApplication(placementId: String) {
            }

            override fun creativeId(creativeId: String) {
            }

            override fun onAdViewed(placementId: String) {
            }
        }
    }

    /**
     * Nothing is released here, so placementId and notifiedAdLoaded keep their values.
     */
    override protected fun unloadInternal() {}

    /**
     * Returns false when no placement has been stored yet, meaning the helper request has not
     * succeeded, or when Vungle cannot play the ad. Otherwise it plays the ad with a default
     * AdConfig and returns true.
     */
    override fun showInternal(): Boolean {
        val thisPlacementId = placementId ?: return false
        return if (Vungle.canPlayAd(thisPlacementId)) {
            val adConfig = AdConfig()
            Vungle.playAd(
                thisPlacementId,
                adConfig,
                createPlaybackListener()
            )
            true
        } else {
            false
        }
    }
}
