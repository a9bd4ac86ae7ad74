/*
 * Loads a Bluestack ad as either an interstitial or a rewarded video, chosen from a
 * colon-separated adId. load parses the id, initializes the SDK with the app key, and builds the
 * "/appKey/placementId" path and targeting preferences. It then creates one of the two SDK
 * objects, with listeners that report load, failure, click, show and reward. showInternal checks
 * the interstitial before the rewarded video. Rewarded placement ids are registered with
 * BluestackHelper while in use and removed by unloadInternal, which also releases both SDK
 * objects.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.mngads.MAdvertiseRewardedVideo
import com.mngads.MNGAdsFactory
import com.mngads.listener.MAdvertiseRewardedVideoListener
import com.mngads.listener.MNGClickListener
import com.mngads.listener.MNGInterstitialListener
import com.mngads.models.MAdvertiseVideoReward

internal class BluestackFullscreen : FullscreenAd() {

    var mngAdsInterstitialAdsFactory: MNGAdsFactory? = null
    var mAdvertiseRewardedVideo: MAdvertiseRewardedVideo? = null
    /**
     * Set only for rewarded video loads, so unloadInternal unregisters only those placements.
     */
    var placementId: String? = null //for PlacementTracking

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        // "key:123" gives type Fullscreen, app key "key" and placement "123".
        // "RewardedVideo:key:123" selects a rewarded video. Any parts beyond the third are
        // ignored.
        val parts = adId.split(":").toTypedArray()
        // An id with fewer than two parts fails the load before any SDK call is made.
        if (parts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(BluestackFullscreen::class.java, "Not enough arguments for Bluestack config! Check your network key configuration.")
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }

        val adType: String
        val appKey: String
        val placementId: String
        // With two parts the type defaults to "Fullscreen". Any type other than RewardedVideo also
        // takes the interstitial branch below.
        if (parts.size == 2) {
            adType = "Fullscreen"
            appKey = parts[0]
            placementId = parts[1]
        } else {
            adType = parts[0]
            appKey = parts[1]
            placementId = parts[2]
        }
        try {
            //initialization
            BluestackHelper.initialize(activity, appKey)

            // prepare full placement id
            val fullPlacementId = String.format("/%s/%s", appKey, placementId)

            //Prepare targeting information.
            val mngPreference = BluestackHelper.createMngPreference(activity, targetingInformation)

            // Matching ignores case, so "rewardedvideo" also selects the rewarded branch.
            if (adType.equals("RewardedVideo", ignoreCase = true)) {
                // instantiate rewarded video
                BluestackHelper.addPlacementIdInUse(placementId)      //for PlacementTracking
                // The local val shadows the field, so "this." is needed to store the id for
                // unloadInternal.
                this.placementId = placementId                        //for PlacementTracking
                mAdvertiseRewardedVideo = MAdvertiseRewardedVideo(activity).apply {
                    setPlacementId(fullPlacementId)
                    setRewardedVideoListener(createMAdvertiseRewardedVideoListener())

                    //Load the Rewarded video.
                    loadRewardedVideo(mngPreference)
                }
            } else {
                mngAdsInterstitialAdsFactory = MNGAdsFactory(activity).apply {
                    setPlacementId(fullPlacementId)
                    setInterstitialListener(createMngInterstitialListener())
                    setClickListener(createMngClickListener())

                    //Start loading the interstitial before it is shown
                    loadInterstitial(mngPreference, false)
                }
            }
        } catch (e: Exception) {
            // Exceptions from initialization, preference building or SDK setup are reported as
            // load failures, and the message may be null.
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        }
        return true
    }

    override fun showInternal(): Boolean {
        if (mngAdsInterstitialAdsFactory != null &&
                mngAdsInterstitialAdsFactory!!.isInterstitialReady) {

            // if ready, start the ad
            val shown = mngAdsInterstitialAdsFactory!!.displayInterstitial()
            // Pause and shown notifications are sent only if displayInterstitial reports success.
            if (shown) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            return shown
        }
        // The SDK result is returned directly here. For rewarded video, the pause and shown
        // notifications come from onRewardedVideoAppeared instead.
        return if (mAdvertiseRewardedVideo != null &&
                mAdvertiseRewardedVideo!!.isRewardedVideoReady) {

            // if ready, start the ad
            mAdvertiseRewardedVideo!!.showRewardedVideo()
        } else false
    }

    override fun unloadInternal() {
        // Both objects are released and cleared, because load creates only one of them and this
        // method cannot tell which.
        if (mngAdsInterstitialAdsFactory != null) {
            mngAdsInterstitialAdsFactory!!.releaseMemory()
        }
        mngAdsInterstitialAdsFactory = null
        if (mAdvertiseRewardedVideo != null) {
            mAdvertiseRewardedVideo!!.releaseMemory()
        }
        mAdvertiseRewardedVideo = null

        if (placementId != null) {
            BluestackHelper.removePlacementIdInUse(placementId as String)
            placementId = null
        }
    }

    //region listeners
    private fun createMngInterstitialListener() = object : MNGInterstitialListener {
        override fun interstitialDidFail(exception: Exception) {
            notifyListenerThatAdFailedToLoad(exception.localizedMessage)
        }

        override fun interstitialDidLoad() {
            notifyListenerThatAdWasLoaded()
        }

        // Left empty because showInternal already sends the shown notifications for interstitials.
        override fun interstitialDidShown() {
        }

        /**
         * Did receive interstitialDisappear call back when the interstitial ad disappears
         */
        override fun interstitialDisappear() {
        }
    }

    private fun createMAdvertiseRewardedVideoListener() = object : MAdvertiseRewardedVideoListener {

        override fun onRewardedVideoLoaded() {
            notifyListenerThatAdWasLoaded()
        }

        override fun onRewardedVideoError(exception: Exception) {
            notifyListenerThatAdFailedToLoad(exception.localizedMessage)
        }

        override fun onRewardedVideoAppeared() {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onRewardedVideoClicked() {
            notifyListenerThatAdWasClicked()
        }

        override fun onRewardedVideoClosed() {
        }

        override fun onRewardedVideoCompleted(videoReward: MAdvertiseVideoReward?) {
            // The amount is converted to a string for AATKitReward. A null reward is still
            // reported, passing null.
            if (videoReward != null) {
                notifyListenerThatUserEarnedIncentive(AATKitReward(videoReward.type, videoReward.amount.toString()))
            } else {
                notifyListenerThatUserEarnedIncentive(null)
            }
        }
    }

    /**
     * The same click notification as the rewarded video's onRewardedVideoClicked, used for
     * interstitials.
     */
    private fun createMngClickListener() = MNGClickListener {
        notifyListenerThatAdWasClicked()
    }
    //endregion
}
