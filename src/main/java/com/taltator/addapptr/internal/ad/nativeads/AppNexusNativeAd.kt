/*
 * Requests an AppNexus native ad, exposes its text and image URLs as assets, and records its CPM
 * as the price. load configures a NativeAdRequest whose listener fills the assets and keeps the
 * response. attachToLayout later registers that response for tracking on the layout, which
 * supplies click and expiry events, and unloadInternal unregisters it. Expiry can therefore only
 * be seen after the ad has been attached.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.appnexus.opensdk.ANAdResponseInfo
import com.appnexus.opensdk.ANClickThroughAction
import com.appnexus.opensdk.NativeAdEventListener
import com.appnexus.opensdk.NativeAdRequest
import com.appnexus.opensdk.NativeAdRequestListener
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.NativeAdSDK
import com.appnexus.opensdk.ResultCode
import com.appnexus.opensdk.SDKSettings
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppNexusHelper
import com.taltator.addapptr.internal.module.LocationUtils

/**
 * AppNexus native ad.
 */
class AppNexusNativeAd : NativeAd() {

    private var nativeAdRequest: NativeAdRequest? = null
    private var nativeAdResponse: NativeAdResponse? = null
    private var attachedLayout: View? = null
    /**
     * Set from the response CPM when the ad loads; it stays 0.0 until then.
     */
    private var price = 0.0
    override fun getPrice(): Double {
        return price
    }

    /**
     * Set only by the event listener, which exists only after attachToLayout has registered
     * tracking.
     */
    private var expired = false

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        AppNexusHelper.reconfigureConsent(activity)

        // Icon and image loading are turned off, and the listener passes only their URLs on as
        // assets.
        nativeAdRequest = NativeAdRequest(activity, adId).also {
            it.shouldLoadIcon(false)
            it.shouldLoadImage(false)
            it.setListener(createNativeAdRequestListener())
            it.setClickThroughAction(ANClickThroughAction.OPEN_DEVICE_BROWSER)
        }

        // Location data
        SDKSettings.setLocationEnabled(LocationUtils.isGeoTrackingEnabled())
        // SDKSettings calls are static, not tied to this request, and are applied again on every
        // load. A location is set only when one is available.
        SDKSettings.useHttps(true)

        LocationUtils.getLocation()?.also {
            SDKSettings.setLocation(it)
        }

        // Targeting data
        targetingInformation?.also { targeting ->
            targeting.keywordTargetingMap?.also { map ->
                for ((key, list) in map) {
                    // Each keyword is added under its own key, so "k" with ["a","b"] adds two
                    // pairs, k=a and k=b.
                    for (keyword in list) {
                        nativeAdRequest?.addCustomKeywords(key, keyword)
                    }
                }
            }
        }

        nativeAdRequest?.loadAd()
        // True only means the request was sent; the outcome arrives through the request listener.
        return true
    }

    private fun createNativeAdRequestListener(): NativeAdRequestListener {
        return object : NativeAdRequestListener {
            override fun onAdLoaded(response: NativeAdResponse) {
                price = response.adResponseInfo.cpm

                setAsset("headline", response.title)
                setAsset("description", response.description)
                setAsset("cta", response.callToAction)
                setAsset("main", response.imageUrl)
                setAsset("icon", response.iconUrl)

                // The response is kept for attachToLayout, which needs it to register tracking.
                this@AppNexusNativeAd.nativeAdResponse = response
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailed(code: ResultCode, responseInfo: ANAdResponseInfo) {
                // responseInfo is not used; only the result code's message is reported.
                notifyListenerThatAdFailedToLoad("Ad request failed: " + code.message)
            }
        }
    }

    private fun createNativeAdEventListener(): NativeAdEventListener {
        return object : NativeAdEventListener {
            override fun onAdWasClicked() {
                // The pause notice is sent before the click notice.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdExpired() {
                expired = true
            }

            //-------------------------------------------------------------------------------------
            // NativeAdEventListener unused methods
            //-------------------------------------------------------------------------------------
            override fun onAdWasClicked(url: String, fallbackUrl: String) {}
            override fun onAdWillLeaveApplication() {}
            override fun onAdAboutToExpire() {}
            override fun onAdImpression() {}
        }
    }

    override val isExpired: Boolean get() {
        return expired
    }

    override val isReady: Boolean get() {
        // Ready once the request reports it can start, and false before load.
        return nativeAdRequest != null && nativeAdRequest?.isReadyToStart == true
    }

    override fun attachToLayout(layout: ViewGroup, mainImageView: View?, iconView: View?, ctaView: View?) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        // The layout is remembered even when no response has arrived yet, so unloadInternal still
        // unregisters it.
        attachedLayout = layout
        nativeAdResponse?.also {
            NativeAdSDK.registerTracking(it, layout, createNativeAdEventListener())
        }
    }

    override fun unloadInternal() {
        super.unloadInternal()
        // Clearing the field makes a second unload do nothing.
        attachedLayout?.also {
            NativeAdSDK.unRegisterTracking(it)
            attachedLayout = null
        }
    }

    /**
     * No branding view is supplied for this network.
     */
    override val brandingLogo: View? get() {
        return null
    }
}
