/*
 * Loads an Amazon header-bidding interstitial in two asynchronous stages. First AmazonHBHelper
 * runs a bid for the ad id and reports either a failure reason or bid info with a price. On
 * success the price is kept for getPrice, and a DTBAdInterstitial is created and fetched with that
 * bid info. Its listener maps SDK events onto the FullscreenAd notifications: loaded, opened as
 * pause and shown, leaving the app as a click, and failure as a failed load.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.view.View

import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.AmazonHBHelper

internal class AmazonHBFullscreen : FullscreenAd() {
    private var interstitial: DTBAdInterstitial? = null
    /**
     * Stays 0.0 until a bid succeeds.
     */
    private var price: Double = 0.0

    override fun getPrice(): Double {
        return price
    }

    /**
     * Returns the helper's report of whether a load is in progress. A bid failure arrives later
     * through onFailed; the interstitial's own result arrives through createListener.
     */
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        val loadInProgress = AmazonHBHelper.load(
            activity,
            adId,
            true,
            0,
            0,
            object : AmazonHBHelper.LoadListener {
                override fun onFailed(reason: String) {
                    notifyListenerThatAdFailedToLoad(reason)
                }

                override fun onSucceeded(bidInfo: String, price: Double) {
                    this@AmazonHBFullscreen.price = price
                    // The interstitial is built with the activity passed to this load call.
                    interstitial = DTBAdInterstitial(activity, createListener())
                    interstitial?.fetchAd(bidInfo)
                }
            }
        )
        return loadInProgress
    }

    private fun createListener(): DTBAdInterstitialListener {
        return object : DTBAdInterstitialListener {
            override fun onAdClicked(view: View) {
            }

            override fun onAdLoaded(view: View) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdClosed(view: View) {
            }

            override fun onAdLeftApplication(view: View) {
                notifyListenerThatAdWasClicked()
            }

            override fun onImpressionFired(view: View) {
            }

            override fun onAdFailed(view: View) {
                // Reported with a null reason, since this callback supplies only the view.
                notifyListenerThatAdFailedToLoad(null)
            }

            override fun onAdOpen(view: View) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }
        }
    }

    /**
     * Always returns true. When no interstitial was created, the show call is skipped.
     */
    override fun showInternal(): Boolean {
        interstitial?.show()
        return true
    }

    override fun unloadInternal() {
        interstitial = null
    }
}
