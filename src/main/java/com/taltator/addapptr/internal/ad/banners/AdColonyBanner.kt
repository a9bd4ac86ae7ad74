/*
 * Loads an AdColony banner. The ad id is parsed into a key: its optional app id configures the
 * SDK, and its optional zone id is requested at an AdColony size mapped from the banner size. The
 * view arrives later through the listener, which stores it in adColonyBannerView for getBannerView
 * and reports load, no-fill and click events. unloadInternal destroys and clears that view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyZone
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.AdColonyHelper

class AdColonyBanner : BannerAd() {

    private var adColonyBannerView: AdColonyAdView? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // Any exception from parsing the id or configuring the SDK is reported as a load failure
        // with its message, and load returns false.
        val key = try {
            AdColonyHelper.ParsedKey(adId).also {
                it.appId?.let { id ->
                    AdColonyHelper.configure(activity, id)
                }
            }
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        }
        // Only three sizes are supported; any other value, including null, fails the load before a
        // request is made.
        val adColonySize = when (size) {
            BannerSize.Banner320x53 -> AdColonyAdSize.BANNER
            BannerSize.Banner300x250 -> AdColonyAdSize.MEDIUM_RECTANGLE
            BannerSize.Banner768x90 -> AdColonyAdSize.LEADERBOARD
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }
        // The request is sent only when the parsed key has a zone, and the view comes back through
        // the listener rather than as a return value.
        key.zoneId?.let { zone ->
            AdColony.requestAdView(zone, createAdColonyAdViewListener(), adColonySize)
        }
        return true
    }

    override fun getBannerView(): View? = adColonyBannerView

    /**
     * Destroys the view before dropping it, so getBannerView returns null until a later request
     * fills.
     */
    override fun unloadInternal() {
        adColonyBannerView?.destroy()
        adColonyBannerView = null
    }

    private fun createAdColonyAdViewListener(): AdColonyAdViewListener {
        return object : AdColonyAdViewListener() {
            override fun onRequestFilled(adColonyAdView: AdColonyAdView) {
                adColonyBannerView = adColonyAdView
                notifyListenerThatAdWasLoaded()
            }

            override fun onRequestNotFilled(zone: AdColonyZone) {
                notifyListenerThatAdFailedToLoad("Request not filled")
            }

            /**
             * Pause is signalled before the click is reported.
             */
            override fun onClicked(ad: AdColonyAdView) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }
        }
    }
}
