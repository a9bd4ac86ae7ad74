/*
 * Loads a Smaato banner. load creates one BannerView, attaches an event listener and requests the
 * ad in the Smaato size that matches the BannerSize. The listener turns SDK callbacks into the
 * base class's loaded, failed, clicked and expired notifications. unloadInternal destroys the view
 * and clears the field.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmaatoHelper
import com.smaato.sdk.banner.ad.BannerAdSize
import com.smaato.sdk.banner.widget.BannerError
import com.smaato.sdk.banner.widget.BannerView

internal class SmaatoBanner : BannerAd() {
    private var bannerView: BannerView? = null

    override fun getBannerView() = bannerView

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        try {
            val adSpaceId = SmaatoHelper.initAndExtractAdSpaceId(adId, this.activity.application)
            bannerView = BannerView(this.activity).apply {
                // The listener is attached before loadAd, so callbacks from the request have
                // somewhere to go.
                setEventListener(createEventListener())
                // Banner320x53 requests XX_LARGE_320x50, Banner300x250 requests
                // MEDIUM_RECTANGLE_300x250 and Banner768x90 requests LEADERBOARD_728x90. Any other
                // size, including null, throws.
                when (size) {
                    BannerSize.Banner320x53 -> loadAd(adSpaceId, BannerAdSize.XX_LARGE_320x50)
                    BannerSize.Banner300x250 -> loadAd(adSpaceId, BannerAdSize.MEDIUM_RECTANGLE_300x250)
                    BannerSize.Banner768x90 -> loadAd(adSpaceId, BannerAdSize.LEADERBOARD_728x90)
                    else -> throw Exception("Unsupported size")
                }
            }
        } catch (e: Exception) {
            // This also catches the unsupported-size throw. Because it escapes from inside apply,
            // the new view is never assigned and bannerView keeps its earlier value. The message
            // is reported and load returns false.
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        }

        return true
    }

    override fun unloadInternal() {
        bannerView?.destroy()
        bannerView = null
    }

    private fun createEventListener() = object : BannerView.EventListener {
        override fun onAdLoaded(bannerView: BannerView) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdFailedToLoad(bannerView: BannerView, bannerError: BannerError) {
            notifyListenerThatAdFailedToLoad(bannerError.toString())
        }

        override fun onAdClicked(bannerView: BannerView) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onAdImpression(bannerView: BannerView) {

        }

        // A loaded ad whose time to live runs out is reported as expired.
        override fun onAdTTLExpired(bannerView: BannerView) {
            notifyListenerThatAdExpired()
        }
    }
}
