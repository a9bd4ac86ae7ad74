/*
 * Adapts a HyBid native ad request to the NativeAd base class. load resolves a zone id through
 * PubNativeHelper and sends an asynchronous request. The request listener stores the returned ad,
 * copies its text and image URLs into named assets and reports success. isReady turns true only
 * once that ad is stored. attachToLayout starts tracking on the layout with a click listener that
 * reports pause and click, and unloadInternal stops tracking and drops the ad.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import net.pubnative.lite.sdk.request.HyBidNativeAdRequest
import net.pubnative.lite.sdk.models.NativeAd as HyBidNativeAd

internal class PubNativeNativeAd : NativeAd() {
    private var nativeAd: HyBidNativeAd? = null
    override val isReady: Boolean
        get() = nativeAd != null

    override val isExpired: Boolean
        get() = false

    /**
     * Returns true as soon as the request is sent, not when it succeeds; the outcome arrives later
     * through the request listener. Any exception from zone id extraction or from the request is
     * reported as a load failure and returns false.
     */
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        try {
            val zoneId: String =
                PubNativeHelper.initAndExtractZoneId(activity.application, adId)
            HyBidNativeAdRequest().load(zoneId, createRequestListener())
        } catch (ex: Exception) {
            notifyListenerThatAdFailedToLoad(ex.message)
            return false
        }
        return true
    }

    override fun unloadInternal() {
        super.unloadInternal()
        nativeAd?.stopTracking()
        nativeAd = null
    }

    override fun attachToLayout(
        layout: ViewGroup,
        mainImageView: View?,
        iconView: View?,
        ctaView: View?
    ) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        // If no ad has been stored, nothing is tracked, and clicks on the layout are never
        // reported.
        nativeAd?.startTracking(layout, ctaView, createListener())
    }

    private fun createRequestListener(): HyBidNativeAdRequest.RequestListener {
        return object : HyBidNativeAdRequest.RequestListener {
            override fun onRequestSuccess(ad: HyBidNativeAd?) {
                // A null ad is still reported as loaded, with no assets set, and isReady stays
                // false.
                nativeAd = ad
                nativeAd?.let {
                    setAsset("headline", it.title)
                    setAsset("description", it.description)
                    setAsset("cta", it.callToActionText)
                    setAsset("icon", it.iconUrl)
                    setAsset("main", it.bannerUrl)
                }
                notifyListenerThatAdWasLoaded()
            }

            override fun onRequestFail(throwable: Throwable?) {
                notifyListenerThatAdFailedToLoad("error code: " + throwable?.localizedMessage)
            }
        }
    }

    private fun createListener(): HyBidNativeAd.Listener {
        return object : HyBidNativeAd.Listener {
            override fun onAdImpression(ad: HyBidNativeAd?, view: View?) {}
            override fun onAdClick(ad: HyBidNativeAd?, view: View?) {
                // Pause is notified before the click, so listeners see the app paused before they
                // handle the click.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }
        }
    }
}
