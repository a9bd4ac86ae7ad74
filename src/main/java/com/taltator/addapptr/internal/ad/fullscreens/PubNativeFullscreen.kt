/*
 * Adapts PubNative fullscreen ads to the FullscreenAd base class. load picks a rewarded or
 * interstitial ad from the ad ID prefix, resolves a zone ID through PubNativeHelper and starts an
 * asynchronous load. The SDK listeners then report load, impression, click, dismissal and reward
 * back through the base class's notify methods. showInternal shows whichever ad reports ready, and
 * unloadInternal destroys both ads and releases the rewarded zone ID. The shouldNotifyResume flag,
 * set when an ad is displayed, keeps dismissal from being reported more than once per display.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import com.taltator.addapptr.internal.module.Logger

import net.pubnative.lite.sdk.interstitial.PNInterstitialAd
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

class PubNativeFullscreen : FullscreenAd() {
    private var interstitialAd: PNInterstitialAd? = null
    private var rewardedAd: HyBidRewardedAd? = null
    /**
     * Set to true when an ad is displayed. The close callbacks report dismissal only while it is
     * true, and they clear it. pause() and resume() also clear it, so a close that follows either
     * one is not reported.
     */
    private var shouldNotifyResume = false
    /**
     * Set only on rewarded loads, so unloadInternal can hand this zone back through
     * PubNativeHelper.removeZoneIdInUse.
     */
    private var zoneIdForRV: String? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        return try {
            // IDs starting with "RewardedVideo:" load a HyBidRewardedAd, and all others load a
            // PNInterstitialAd. Zone extraction receives the ID after it passes through
            // removeRewardedVideoPrefix.
            val isRewardedVideo = adId.startsWith("RewardedVideo:")
            val zoneId =
                PubNativeHelper.initAndExtractZoneId(activity.application, removeRewardedVideoPrefix(adId))
            if (isRewardedVideo) {
                // Marks the zone as in use. It is released in unloadInternal through zoneIdForRV.
                PubNativeHelper.addZoneIdInUse(zoneId)
                zoneIdForRV = zoneId
                rewardedAd = HyBidRewardedAd(activity, zoneId, createHyBidRewardedAdListener())
                rewardedAd?.load()
            } else {
                interstitialAd = PNInterstitialAd(activity, zoneId, createPNInterstitialAdListener())
                try {
                    // skip offsets can be configured through the app's manifest meta-data
                    val ai = activity.application.packageManager.getApplicationInfo(
                        activity.application.packageName,
                        PackageManager.GET_META_DATA
                    )
                    // ApplicationInfo.metaData is null when the manifest declares no meta-data.
                    // The getInt call below then throws, and the catch block applies the defaults.
                    val bundle = ai.metaData
                    // A missing key yields 5. For example, a meta-data value of 3 under this key
                    // gives a 3-second HTML skip offset.
                    val offsetInSeconds =
                        bundle.getInt(PUBNATIVE_OFFSET_SECS_HTML_INTERSTITIAL, 5)
                    interstitialAd?.setHtmlSkipOffset(offsetInSeconds)
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(this, "Using $offsetInSeconds for PubNative html skip offset")
                    }
                    val videoOffsetInSeconds =
                        bundle.getInt(PUBNATIVE_OFFSET_SECS_VIDEO_INTERSTITIAL, 5)
                    interstitialAd?.setVideoSkipOffset(videoOffsetInSeconds)
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(this, "Using $videoOffsetInSeconds for PubNative video skip offset")
                    }
                } catch (e: Exception) {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.w(this, "Exception when looking for PubNative minimum amount of seconds until the interstitial ad can be skipped: ${e.message}")
                    }
                    // Any failure while reading the manifest, such as a missing bundle or a failed
                    // package lookup, sets both offsets to 5 seconds. These match the defaults
                    // used when a key is absent.
                    interstitialAd?.setHtmlSkipOffset(5)
                    interstitialAd?.setVideoSkipOffset(5)
                }
                interstitialAd?.load()
            }
            // true only means that loading was started. The result arrives later through the
            // listener callbacks.
            true
        } catch (e: Exception) {
            // Synchronous failures, for example from zone extraction or ad construction, are
            // reported as a load failure and make load return false.
            notifyListenerThatAdFailedToLoad(e.message)
            false
        }
    }

    override fun showInternal(): Boolean {
        // Returns false while neither ad is ready, for example before the loaded callback or after
        // a failed load.
        return if (interstitialAd?.isReady == true) {
            interstitialAd?.show()
            true
        } else if (rewardedAd?.isReady == true) {
            rewardedAd?.show()
            true
        } else {
            false
        }
    }

    override fun unloadInternal() {
        interstitialAd?.destroy()
        rewardedAd?.destroy()
        zoneIdForRV?.let {
            PubNativeHelper.removeZoneIdInUse(it)
        }
    }

    override fun pause() {
        shouldNotifyResume = false
        super.pause()
    }

    override fun resume(activity: Activity) {
        shouldNotifyResume = false
        super.resume(activity)
    }

    private fun createPNInterstitialAdListener(): PNInterstitialAd.Listener {
        return object : PNInterstitialAd.Listener {
            override fun onInterstitialLoaded() {
                notifyListenerThatAdWasLoaded()
            }

            override fun onInterstitialLoadFailed(throwable: Throwable) {
                notifyListenerThatAdFailedToLoad("error code: " + throwable.localizedMessage)
            }

            /**
             * Treats the impression as the moment the ad is shown. It arms the dismissal flag,
             * pauses for the ad, and then reports it as shown.
             */
            override fun onInterstitialImpression() {
                shouldNotifyResume = true
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onInterstitialDismissed() {
                // Reports dismissal only if an impression set the flag since the last close, pause
                // or resume.
                if (shouldNotifyResume) {
                    shouldNotifyResume = false
                    fallbackNotifyListenerThatAdWasDismissed()
                }
            }

            override fun onInterstitialClick() {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    private fun createHyBidRewardedAdListener(): HyBidRewardedAd.Listener {
        return object : HyBidRewardedAd.Listener {
            override fun onRewardedLoaded() {
                notifyListenerThatAdWasLoaded()
            }

            override fun onRewardedLoadFailed(throwable: Throwable) {
                notifyListenerThatAdFailedToLoad("error code: " + throwable.localizedMessage)
            }

            override fun onRewardedOpened() {
                shouldNotifyResume = true
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onRewardedClosed() {
                if (shouldNotifyResume) {
                    shouldNotifyResume = false
                    fallbackNotifyListenerThatAdWasDismissed()
                }
            }

            override fun onRewardedClick() {
                notifyListenerThatAdWasClicked()
            }

            override fun onReward() {
                // No reward details are available here, so the incentive is passed as null.
                notifyListenerThatUserEarnedIncentive(null)
            }
        }
    }

    companion object {
        /**
         * Manifest meta-data keys that hold skip offsets in seconds. The code falls back to 5 when
         * a key is absent.
         */
        private const val PUBNATIVE_OFFSET_SECS_HTML_INTERSTITIAL =
            "com.taltator.addapptr.pubnative_offset_secs_HTML_Interstitial"
        private const val PUBNATIVE_OFFSET_SECS_VIDEO_INTERSTITIAL =
            "com.taltator.addapptr.pubnative_offset_secs_video_interstitial"
    }
}
