/*
 * Wraps the Smart Ad Server SDK as a FullscreenAd that serves either an interstitial or a rewarded
 * video, depending on whether the ad id starts with "RewardedVideo:". When config.isRtaRule is
 * set, load first runs a SASBiddingManager auction and builds the interstitial or rewarded manager
 * only from the bidding response, recording its CPM as the price. Otherwise load creates the
 * manager directly from the placement. The listeners built here turn SDK callbacks into the base
 * class notify calls, and showInternal and unloadInternal act on whichever manager field is set.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.view.ViewGroup

import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmartAdServerHelper
import com.smartadserver.android.coresdk.util.SCSConfiguration
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse
import com.smartadserver.android.library.headerbidding.SASBiddingFormatType
import com.smartadserver.android.library.headerbidding.SASBiddingManager
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.model.SASAdStatus
import com.smartadserver.android.library.model.SASReward
import com.smartadserver.android.library.rewarded.SASRewardedVideoManager
import com.smartadserver.android.library.ui.SASInterstitialManager

/**
 * Smart Ad Server sdk fullscreen implementation.
 */

class SmartAdServerFullscreen : FullscreenAd() {
    /**
     * Set either directly by load or later by the bidding listener. It stays null until then, so
     * showInternal skips it.
     */
    private var interstitialManager: SASInterstitialManager? = null
    private var rewardedVideoManager: SASRewardedVideoManager? = null
    /**
     * Decided from the ad id prefix in load, then read again by the bidding listener to choose
     * which manager to build from the response.
     */
    private var rewardedAdUsed = false
    /**
     * Stays 0.0 unless a bidding response arrives. For example, a response whose
     * biddingAdPrice.cpm is 1.5 makes getPrice return 1.5. The direct, non-bidding path never sets
     * it.
     */
    private var price: Double = 0.0

    override fun getPrice(): Double {
        return price
    }

    /**
     * Returns true once a request has been started, not when an ad has loaded, because load
     * success or failure arrives later through the listeners. Returns false only after reporting a
     * SmartAdServerKeyException or a ConfigurationException as a load failure.
     */
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        try {
            // Rewarded mode needs this exact prefix, colon included, and this line only ever sets
            // the flag to true.
            if (adId.startsWith("RewardedVideo:")) {
                rewardedAdUsed = true
            }

            // The helper turns the id returned by removeRewardedVideoPrefix, together with
            // targetingInformation, into the site, page, format and target values that the
            // placement is built from.
            val smartAdServerArguments = SmartAdServerHelper.initAndPrepareSmartAdServerArguments(
                activity,
                removeRewardedVideoPrefix(adId),
                targetingInformation
            )
            val sasAdPlacement = SASAdPlacement(
                smartAdServerArguments.siteId,
                smartAdServerArguments.pageId,
                smartAdServerArguments.formatId,
                smartAdServerArguments.target
            )

            if (rewardedAdUsed) {
                // In the bidding path no manager exists when load returns. It is created in
                // onBiddingManagerAdLoaded, so showInternal returns false until the auction has
                // answered.
                if (config.isRtaRule) {
                    val sasBiddingManager = SASBiddingManager(
                        activity,
                        sasAdPlacement,
                        SASBiddingFormatType.REWARDED_VIDEO,
                        "USD",
                        createSasBiddingManagerListener()
                    )
                    sasBiddingManager.load()
                } else {
                    rewardedVideoManager = SASRewardedVideoManager(activity, sasAdPlacement).apply {
                        rewardedVideoListener = createVideoListener()
                        loadRewardedVideo()
                    }
                }

            } else {
                if (config.isRtaRule) {
                    val sasBiddingManager = SASBiddingManager(
                        activity,
                        sasAdPlacement,
                        SASBiddingFormatType.INTERSTITIAL,
                        "USD",
                        createSasBiddingManagerListener()
                    )
                    sasBiddingManager.load()
                } else {
                    interstitialManager = SASInterstitialManager(activity, sasAdPlacement).apply {
                        interstitialListener = createInterstitialListener()
                        loadAd()
                    }
                }
            }
            return true
        } catch (e: SmartAdServerHelper.SmartAdServerKeyException) {
            notifyListenerThatAdFailedToLoad(e.message)
        } catch (e: SCSConfiguration.ConfigurationException) {
            notifyListenerThatAdFailedToLoad(e.message)
        }
        return false
    }

    /**
     * Maps interstitial SDK callbacks onto base class notifications. Failure to show, dismissal
     * and video events are not forwarded.
     */
    private fun createInterstitialListener(): SASInterstitialManager.InterstitialListener {
        return object : SASInterstitialManager.InterstitialListener {
            override fun onInterstitialAdLoaded(sasInterstitialManager: SASInterstitialManager, sasAdElement: SASAdElement) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onInterstitialAdFailedToLoad(sasInterstitialManager: SASInterstitialManager, e: java.lang.Exception) {
                notifyListenerThatAdFailedToLoad(e.message)
            }

            override fun onInterstitialAdShown(sasInterstitialManager: SASInterstitialManager) {
                // Pause is notified before shown, the same order the rewarded listener uses.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onInterstitialAdFailedToShow(sasInterstitialManager: SASInterstitialManager, e: java.lang.Exception) {}

            override fun onInterstitialAdDismissed(sasInterstitialManager: SASInterstitialManager) {}

            override fun onInterstitialAdClicked(sasInterstitialManager: SASInterstitialManager) {
                notifyListenerThatAdWasClicked()
            }

            override fun onInterstitialAdVideoEvent(sasInterstitialManager: SASInterstitialManager, event: Int) {}
        }
    }

    private fun createVideoListener(): SASRewardedVideoManager.RewardedVideoListener {
        return object : SASRewardedVideoManager.RewardedVideoListener {
            override fun onRewardedVideoAdLoaded(sasRewardedVideoManager: SASRewardedVideoManager, sasAdElement: SASAdElement) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onRewardedVideoAdFailedToLoad(sasRewardedVideoManager: SASRewardedVideoManager, e: java.lang.Exception) {
                notifyListenerThatAdFailedToLoad(e.message)
            }

            override fun onRewardedVideoAdShown(sasRewardedVideoManager: SASRewardedVideoManager) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onRewardedVideoAdFailedToShow(sasRewardedVideoManager: SASRewardedVideoManager, e: java.lang.Exception) {}

            override fun onRewardedVideoAdClosed(sasRewardedVideoManager: SASRewardedVideoManager) {}

            override fun onRewardedVideoAdClicked(sasRewardedVideoManager: SASRewardedVideoManager) {
                notifyListenerThatAdWasClicked()
            }

            /**
             * The SDK reward's currency and amount are passed on as an AATKitReward, with the
             * amount converted to its string form.
             */
            override fun onRewardReceived(sasRewardedVideoManager: SASRewardedVideoManager, sasReward: SASReward) {
                this@SmartAdServerFullscreen.notifyListenerThatUserEarnedIncentive(
                    AATKitReward(
                        sasReward.currency,
                        sasReward.amount.toString()
                    )
                )
            }

            override fun onRewardedVideoEvent(sasRewardedVideoManager: SASRewardedVideoManager, event: Int) {}

            override fun onRewardedVideoEndCardDisplayed(sasRewardedVideoManager: SASRewardedVideoManager, viewGroup: ViewGroup) {}
        }
    }

    private fun createSasBiddingManagerListener(): SASBiddingManager.SASBiddingManagerListener {
        return object : SASBiddingManager.SASBiddingManagerListener {
            override fun onBiddingManagerAdLoaded(sasBiddingAdResponse: SASBiddingAdResponse) {
                // The CPM is stored before the manager is created, so getPrice already reflects
                // the winning bid while the ad is still loading.
                price = sasBiddingAdResponse.biddingAdPrice.cpm
                // A second load step follows. The manager built from the bidding response still
                // has to load, and its own listener then reports loaded or failed.
                if (rewardedAdUsed) {
                    rewardedVideoManager = SASRewardedVideoManager(
                        activity,
                        sasBiddingAdResponse
                    ).apply{
                        rewardedVideoListener = createVideoListener()
                        loadRewardedVideo()
                    }
                } else {
                    interstitialManager = SASInterstitialManager(activity, sasBiddingAdResponse).apply {
                        interstitialListener = createInterstitialListener()
                        loadAd()
                    }
                }
            }

            /**
             * A failed auction ends the request, and no direct, non-bidding load is attempted
             * afterwards.
             */
            override fun onBiddingManagerAdFailedToLoad(e: java.lang.Exception) {
                notifyListenerThatAdFailedToLoad(e.message)
            }
        }
    }

    /**
     * Tries the interstitial first, then the rewarded video, and shows whichever manager reports
     * READY. Returns false when neither exists or neither is ready, for example while a
     * bidding-path load is still waiting for its response.
     */
    override fun showInternal(): Boolean {
        interstitialManager?.let {
            if (it.adStatus === SASAdStatus.READY) {
                it.show()
                return true
            }
        }
        rewardedVideoManager?.let {
            if (it.adStatus === SASAdStatus.READY) {
                it.showRewardedVideo()
                return true
            }
        }
        return false
    }

    /**
     * Destroys and drops both managers so that a later showInternal returns false. rewardedAdUsed
     * and price keep their values.
     */
    public override fun unloadInternal() {
        interstitialManager?.onDestroy()
        interstitialManager = null
        rewardedVideoManager?.onDestroy()
        rewardedVideoManager = null
    }
}
