/*
 * Loads a Criteo interstitial in two stages: a bid is fetched for the ad unit that the helper
 * derives from the ad id, and only a bid at or above the configured floor price is turned into an
 * interstitial. The bid's price is kept and reported through getPrice. The interstitial's listener
 * maps Criteo's received, failed, opened and clicked events onto the base class notifications.
 * Showing needs the interstitial to have finished loading, and unloading detaches the listener.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.criteo.publisher.Bid
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoErrorCode
import com.criteo.publisher.CriteoInterstitial
import com.criteo.publisher.CriteoInterstitialAdListener
import com.criteo.publisher.model.InterstitialAdUnit
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.CriteoSdkHelper

class CriteoSdkFullscreen: FullscreenAd() {
    private var interstitial: CriteoInterstitial? = null
    private var price: Double = 0.0

    override fun getPrice(): Double {
        return price
    }

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        val args: CriteoSdkHelper.CriteoSdkArguments
        try {
            // Any exception from the helper ends the load with a failure notice and a false
            // result, so no bid is requested.
            args = CriteoSdkHelper.initAndPrepareCriteoSdkArguments(adId, activity.application)
        } catch (ex: Exception) {
            notifyListenerThatAdFailedToLoad(ex.message)
            return false
        }

        val adUnit = InterstitialAdUnit(args.adUnit)
        // The bid arrives asynchronously, so true is returned at once and success or failure is
        // reported later through the listener.
        Criteo.getInstance().loadBid(adUnit) { bid: Bid? ->
            if (bid != null) {
                price = bid.price
                // Example: a bid of 0.8 under a floor of 1.0 fails the load, while a bid equal to
                // the floor goes on to load the ad.
                if (getPrice() < args.floorPrice) {
                    notifyListenerThatAdFailedToLoad("Floor price not reached.")
                } else {
                    interstitial = CriteoInterstitial().apply {
                        criteoInterstitialAdListener = createListener()
                        loadAd(bid)
                    }
                }
            } else {
                notifyListenerThatAdFailedToLoad("No bid available from CriteoSDK")
            }
        }
        return true
    }

    private fun createListener(): CriteoInterstitialAdListener {
        return object : CriteoInterstitialAdListener {
            override fun onAdReceived(criteoInterstitial: CriteoInterstitial) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToReceive(criteoErrorCode: CriteoErrorCode) {
                notifyListenerThatAdFailedToLoad("Obtained error code " + criteoErrorCode)
            }

            override fun onAdOpened() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClosed() {}

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdLeftApplication() {}
        }
    }

    override fun showInternal(): Boolean {
        val ad = interstitial
        if (ad != null && ad.isAdLoaded) {
            ad.show()
            return true
        }
        return false
    }

    override fun unloadInternal() {
        if (interstitial != null) {
            interstitial!!.criteoInterstitialAdListener = null
        }
    }
}
