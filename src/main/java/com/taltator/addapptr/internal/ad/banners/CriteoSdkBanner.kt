/*
 * Loads a Criteo banner in two stages: load checks the size and builds arguments through
 * CriteoSdkHelper, then asks the Criteo singleton for a bid, and a CriteoBannerView is created and
 * given that bid only when the bid reaches the floor price. Results reach the base class's
 * listener through notify calls, either directly from load, from the bid callback, or from the
 * view listener built by createListener. The bid price is kept so getPrice can report it, and
 * unloadInternal destroys the view if one was created.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoBannerAdListener
import com.criteo.publisher.CriteoBannerView
import com.criteo.publisher.CriteoErrorCode
import com.criteo.publisher.model.AdSize
import com.criteo.publisher.model.BannerAdUnit
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.CriteoSdkHelper

class CriteoSdkBanner : BannerAd() {

    private var bannerView: CriteoBannerView? = null
    override fun getBannerView() = bannerView
    /**
     * Set from each received bid before the floor check, so it holds a rejected bid's price too;
     * it stays 0.0 when no bid arrives.
     */
    private var price = 0.0
    override fun getPrice() = price

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        if (size == null) {
            notifyListenerThatAdFailedToLoad("size parameter is null")
            return false
        }

        val criteoSdkArguments: CriteoSdkHelper.CriteoSdkArguments
        try {
            criteoSdkArguments = CriteoSdkHelper.initAndPrepareCriteoSdkArguments(adId, activity.application)
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        }

        // Banner320x53 is requested as 320x50; every other size passes its own width and height
        // through unchanged.
        val adSize = when (size) {
            BannerSize.Banner320x53 -> AdSize(320, 50)
            else -> AdSize(size.width, size.height)
        }
        val bannerAdUnit = BannerAdUnit(criteoSdkArguments.adUnit, adSize)
        Criteo.getInstance().loadBid(bannerAdUnit) { bid ->
            if (bid != null) {
                price = bid.price

                // Example: with a floor of 0.5, a bid of 0.4 fails here and no view is built,
                // while a bid of 0.5 goes on to load.
                if (price < criteoSdkArguments.floorPrice) {
                    notifyListenerThatAdFailedToLoad("Floor price not reached.")
                    return@loadBid
                }

                val bannerView = CriteoBannerView(activity.baseContext)
                // The listener is attached before loadAd so that the view's load result is
                // reported through it.
                bannerView.setCriteoBannerAdListener(createListener())
                bannerView.loadAd(bid)
                this.bannerView = bannerView
            } else {
                notifyListenerThatAdFailedToLoad("No bid available from CriteoSDK")
            }
        }
        // True means the request was started; success or failure is reported later through the
        // listener.
        return true
    }

    private fun createListener(): CriteoBannerAdListener = object : CriteoBannerAdListener {
        override fun onAdLeftApplication() {}

        override fun onAdClicked() {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onAdFailedToReceive(criteoErrorCode: CriteoErrorCode) {
            notifyListenerThatAdFailedToLoad("Obtained error code $criteoErrorCode")
        }

        override fun onAdReceived(criteoBannerView: CriteoBannerView) {
            notifyListenerThatAdWasLoaded()
        }
    }

    override fun unloadInternal() {
        bannerView?.destroy()
    }
}
