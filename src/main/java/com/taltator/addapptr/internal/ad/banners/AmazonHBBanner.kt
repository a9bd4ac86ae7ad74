/*
 * Loads a header-bidding banner in two stages. AmazonHBHelper first obtains a bid for pixel
 * dimensions derived from the banner size. On success, the bid's price is kept for getPrice, and
 * its bid info is fetched into a DTBAdView wrapped in a FrameLayout. The frame is what
 * getBannerView hands out, the DTB listener reports load and failure, and leaving the application
 * counts as a click.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdView
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.AmazonHBHelper

class AmazonHBBanner : BannerAd() {

    private var adView: DTBAdView? = null
    private var bannerFrame: FrameLayout? = null
    /**
     * Stays 0.0 until a bid succeeds.
     */
    private var price: Double = 0.0

    override fun getPrice(): Double = price

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        if (size == null) {
            notifyListenerThatAdFailedToLoad("size parameter is null")
            return false
        }
        // Two sizes are adjusted: Banner768x90 is requested 728 wide and Banner320x53 50 high,
        // each keeping its other dimension from the size.
        val parameterWidth = if (size == BannerSize.Banner768x90) 728 else size.width
        val parameterHeight = if (size == BannerSize.Banner320x53) 50 else size.height

        // The helper's result is returned directly, while the outcome of the bid arrives later
        // through the LoadListener.
        return AmazonHBHelper.load(
            activity,
            adId,
            false,
            parameterWidth,
            parameterHeight,
            object : AmazonHBHelper.LoadListener {
                override fun onFailed(reason: String) {
                    notifyListenerThatAdFailedToLoad(reason)
                }

                // The view is put in the frame before fetchAd, so the frame already holds it when
                // onAdLoaded fires.
                override fun onSucceeded(bidInfo: String, price: Double) {
                    this@AmazonHBBanner.price = price
                    bannerFrame = FrameLayout(activity)
                    adView = DTBAdView(activity, createListener())
                    bannerFrame?.addView(adView)
                    adView?.fetchAd(bidInfo)
                }
            })
    }

    private fun createListener(): DTBAdBannerListener {
        return object : DTBAdBannerListener {
            override fun onAdLoaded(view: View) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailed(view: View) {
                notifyListenerThatAdFailedToLoad(null)
            }

            override fun onAdClicked(view: View) {
            }

            /**
             * Clicks are counted here rather than in onAdClicked, with the pause signalled before
             * the click is reported.
             */
            override fun onAdLeftApplication(view: View) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdOpen(view: View) {
            }

            override fun onAdClosed(view: View) {
            }

            override fun onImpressionFired(view: View) {
            }
        }
    }

    /**
     * Only drops the references, so getBannerView returns null afterwards.
     */
    public override fun unloadInternal() {
        adView = null
        bannerFrame = null
    }

    override fun getBannerView(): View? = bannerFrame
}
