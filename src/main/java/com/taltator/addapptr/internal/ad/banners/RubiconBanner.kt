/*
 * Loads a Rubicon banner. `load` checks the size and the "publisherId:appId" key before building
 * an `RFMAdRequest` with publisher and app ids, dimensions and keyword targeting. It then creates
 * an `RFMAdView` whose listener reports received, failed and clicked ads to the base class. The
 * view is kept for `getBannerView` until `unloadInternal` destroys it.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.rfm.sdk.RFMAdRequest
import com.rfm.sdk.RFMAdView
import com.rfm.sdk.RFMAdViewListener
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.Logger

/**
 * Shows a Rubicon banner. The adId is "publisherId:appId".
 */
internal class RubiconBanner : BannerAd() {

    /**
     * Null until `load` passes its checks, and again after unload.
     */
    private var bannerView: RFMAdView? = null

    override fun getBannerView(): View? {
        return bannerView
    }

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // Multi-size banners cannot be requested here, because the request takes one width and
        // height.
        if (size == null || size == BannerSize.MultipleSizes) {
            notifyListenerThatAdFailedToLoad("unsupported size")
            return false
        }
        // Only the first two fields are used. "pub:app:extra" uses "pub" and "app", and a key with
        // no colon fails below.
        val parts = adId.split(":")
        if (parts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Not enough arguments for Rubicon config! Check your network key configuration.")
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }

        val request = RFMAdRequest()
        request.setRFMParams(parts[0], parts[1])
        // map AATKit sizes to the network's standard 728x90 and 320x50 sizes
        val width = if (size.width == 768) 728 else size.width
        val height = if (size.height == 53) 50 else size.height
        request.setAdDimensionParams(width, height)
        // The values of each keyword are joined with commas. Key "k" with ["a","b"] is sent as "k"
        // -> "a,b".
        targetingInformation?.keywordTargetingMap?.let { map ->
            request.setTargetingParams(map.mapValues { TextUtils.join(",", it.value) })
        }

        // The listener is attached before the request is made, so no callback is missed.
        bannerView = RFMAdView(activity).apply {
            setRFMAdViewListener(createListener())
            requestRFMAd(request)
        }
        return true
    }

    override fun unloadInternal() {
        // The view is destroyed and cleared, so `getBannerView` returns null afterwards.
        bannerView?.rfmAdViewDestroy()
        bannerView = null
    }

    private fun createListener() = object : RFMAdViewListener {
        override fun onAdReceived(adView: RFMAdView) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdFailed(adView: RFMAdView, reason: String) {
            notifyListenerThatAdFailedToLoad(reason)
        }

        override fun onAdClicked(adView: RFMAdView) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }
}
