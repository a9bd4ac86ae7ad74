/*
 * Wraps Unity Ads as a FullscreenAd. load resolves a placement id through UnityHelper, registers
 * it as in use and asks UnityAds to load it, while showInternal hands the same placement to
 * UnityAds.show. Show callbacks are filtered by placement id. Between show start and show
 * completion, waitingForRewardCallback stops the base class from clearing its interaction
 * listener, so a completion reward can still reach it. unloadInternal releases the placement
 * registration only if load made one.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.UnityHelper
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

class UnityFullscreen : FullscreenAd() {
    private var placementId: String? = null
    /**
     * Holds the result of addPlacementIdInUse, so unloadInternal only removes a registration this
     * instance made.
     */
    private var usedPlacementId: Boolean = false
    /**
     * True from onUnityAdsShowStart until onUnityAdsShowComplete for this placement, and read by
     * shouldClearInteractionListener.
     */
    private var waitingForRewardCallback = false

    /**
     * Returns true once UnityAds.load has been requested, with the load result arriving later
     * through the load listener. A null placement id, or any exception from the helper or the SDK
     * call, is reported as a load failure and returns false.
     */
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        val placementWithoutPrefix = removeRewardedVideoPrefix(adId)
        return try {
            placementId = UnityHelper.initAndExtractPlacementId(placementWithoutPrefix, activity)
            if (placementId == null) {
                notifyListenerThatAdFailedToLoad("Unity Ads default placement is not initialized")
                false
            } else {
                // placementId was checked for null just above, so the non-null assertion holds
                // here.
                usedPlacementId = UnityHelper.addPlacementIdInUse(placementId!!)
                UnityAds.load(placementId, createIUnityAdsLoadListener())
                true
            }
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            false
        }
    }

    private fun createIUnityAdsLoadListener(): IUnityAdsLoadListener {
        return object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onUnityAdsFailedToLoad(
                placementId: String?,
                error: UnityAds.UnityAdsLoadError?,
                message: String?
            ) {
                // Error and message are joined with a comma, so an error X with message m becomes
                // "X, m". A null error or message appears as the text null.
                notifyListenerThatAdFailedToLoad("$error, $message")
            }
        }
    }

    private fun createIUnityAdsShowListener(): IUnityAdsShowListener {
        return object : IUnityAdsShowListener {
            override fun onUnityAdsShowStart(placementId: String) {
                // Callbacks for other placements are ignored, so only this instance's placement
                // drives its notifications.
                if (this@UnityFullscreen.placementId == placementId) {
                    notifyListenerPauseForAd()
                    notifyListenerThatAdIsShown()
                    waitingForRewardCallback = true
                }
            }

            override fun onUnityAdsShowClick(placementId: String) {
                if (this@UnityFullscreen.placementId == placementId) {
                    notifyListenerThatAdWasClicked()
                }
            }

            override fun onUnityAdsShowComplete(
                placementId: String,
                state: UnityAds.UnityAdsShowCompletionState
            ) {
                if (this@UnityFullscreen.placementId == placementId) {
                    // Only the COMPLETED state grants a reward, passed without reward details. Any
                    // other state still ends the wait below.
                    if (state === UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                        this@UnityFullscreen.notifyListenerThatUserEarnedIncentive(null)
                    }
                    waitingForRewardCallback = false
                    // Clearing the interaction listener is posted to handler, so it runs after
                    // this callback returns rather than inside it.
                    handler.post {
                        this@UnityFullscreen.interactionListener = null
                    }
                }
            }

            override fun onUnityAdsShowFailure(
                placementId: String,
                error: UnityAds.UnityAdsShowError,
                message: String
            ) {
            }
        }
    }

    /**
     * Returns true as soon as the show call is made. Start, click and completion are reported
     * later through the show listener.
     */
    override fun showInternal(): Boolean {
        UnityAds.show(activity, placementId, createIUnityAdsShowListener())
        return true
    }

    public override fun unloadInternal() {
        // placementId is non-null whenever usedPlacementId is true, because load only sets the
        // flag after its null check.
        if (usedPlacementId) {
            UnityHelper.removePlacementIdInUse(placementId!!)
            usedPlacementId = false
        }
    }

    // We should not clear the interaction listener if we're waiting for a reward callback
    override fun shouldClearInteractionListener(): Boolean {
        return !waitingForRewardCallback
    }
}
