/*
 * Loads an Ogury banner after OguryHelper initialises the SDK and parses the adId into ids, then
 * relays the view's events to the base class. An exception from parsing, creating the view or
 * starting the load becomes a load failure and a false return. unloadInternal destroys the view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.OguryHelper
import com.ogury.core.OguryError
import com.ogury.ed.OguryBannerAdListener
import com.ogury.ed.OguryBannerAdSize
import com.ogury.ed.OguryBannerAdView

class OguryBanner : BannerAd() {
    private var banner: OguryBannerAdView? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // Stays true unless the catch below runs. A true return only means loading started; the
        // result arrives later through the listener.
        var success = true

        try {
            val idsAndKey = OguryHelper.initAndParseKey(activity.application, adId)

            banner = OguryBannerAdView(activity).apply {
                setAdUnit(idsAndKey.adUnitId)

                // Only Banner320x53 and Banner300x250 set a size. Any other size, or null, keeps
                // the view's default adSize.
                when (size) {
                    BannerSize.Banner320x53 -> adSize = OguryBannerAdSize.SMALL_BANNER_320x50
                    BannerSize.Banner300x250 -> adSize = OguryBannerAdSize.MPU_300x250
                    else -> {}
                }

                setListener(createOguryBannerAdListener())
                loadAd()
            }
        } catch (ex: Exception) {
            notifyListenerThatAdFailedToLoad(ex.message)
            success = false
        }

        return success
    }

    override fun getBannerView(): View? {
        return banner
    }

    override fun unloadInternal() {
        banner?.destroy()
        banner = null
    }

    private fun createOguryBannerAdListener() = object : OguryBannerAdListener {
        override fun onAdLoaded() {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdDisplayed() {
            // no-op
        }

        override fun onAdClicked() {
            // A click reports a pause for the ad before it reports the click.
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onAdClosed() {
            // no-op
        }

        override fun onAdError(error: OguryError) {
            // Every Ogury error is reported as a load failure, including errors that arrive after
            // a successful load.
            notifyListenerThatAdFailedToLoad(error.localizedMessage)
        }
    }

}
