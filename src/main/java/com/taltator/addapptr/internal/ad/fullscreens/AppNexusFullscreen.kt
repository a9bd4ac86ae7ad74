/*
 * Wraps an AppNexus InterstitialAdView as a fullscreen ad. load builds the view for the placement,
 * applies consent, location and keyword targeting, reads an optional auto-close delay from the app
 * manifest, and starts the request. The listener stores the CPM as the price when the ad loads,
 * and it forwards load failures and the first click. showInternal only displays the ad once the
 * view reports ready. pause and resume pass through to the view, and unloadInternal destroys the
 * view, after which showInternal returns false.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log
import com.appnexus.opensdk.ANClickThroughAction
import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.InterstitialAdView
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.ResultCode
import com.appnexus.opensdk.SDKSettings
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppNexusHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

internal class AppNexusFullscreen : FullscreenAd() {

    private var fullscreen: InterstitialAdView? = null
    /**
     * A positive value makes showInternal auto-dismiss the ad. It starts at 0, and a failed
     * manifest lookup leaves whatever value an earlier load set.
     */
    private var autoDismissDelay = 0
    /**
     * Reset on every load, so at most one click is reported per loaded ad.
     */
    private var notifiedClick = false

    /**
     * Stays 0.0 until onAdLoaded stores the CPM of the response.
     */
    private var price: Double = 0.0
    override fun getPrice() = price

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        AppNexusHelper.reconfigureConsent(activity)
        notifiedClick = false

        fullscreen = InterstitialAdView(activity).apply {
            closeButtonDelay = 0
            placementID = adId
            setAdListener(createAdListener())
            clickThroughAction = ANClickThroughAction.OPEN_DEVICE_BROWSER
        }

        SDKSettings.setLocationEnabled(LocationUtils.isGeoTrackingEnabled)
        SDKSettings.useHttps(true)
        LocationUtils.getLocation()?.let { SDKSettings.setLocation(it) }

        //Prepare targeting information.
        targetingInformation?.let { targetingInformation ->
            for ((key, values) in targetingInformation.keywordTargetingMap.orEmpty()) {
                for (value in values) {
                    fullscreen?.addCustomKeywords(key, value)
                }
            }
        }

        //Read the optional autoclose delay from the manifest metadata.
        try {
            val ai = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            // Bundle.getInt returns 0 when the key is absent. A null metaData throws and lands in
            // the catch below, leaving the delay unchanged.
            autoDismissDelay = ai.metaData.getInt(autoclose_metadata_tag)
            if (Logger.isLoggable(Log.VERBOSE)) {
                if (autoDismissDelay > 0) {
                    Logger.v(this, "Found value: $autoDismissDelay for AppNexus autoclose delay.")
                } else {
                    Logger.v(this, "No value for AppNexus autoclose delay found in manifest.")
                }
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Exception when looking for AppNexus autoclose delay in manifest: " + e.message)
            }
        }

        // The result arrives later through the listener, so load reports true right after starting
        // the request.
        fullscreen?.loadAd()

        return true
    }

    private fun createAdListener() = object : AdListener {
        override fun onAdLoaded(ad: AdView) {
            // The price is stored before notifying, so anything reading getPrice during the load
            // callback sees the CPM.
            price = ad.adResponseInfo.cpm
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdRequestFailed(ad: AdView, errorCode: ResultCode) {
            notifyListenerThatAdFailedToLoad("Ad request failed: " + errorCode.message)
        }

        override fun onAdExpanded(ad: AdView) {
        }

        override fun onAdCollapsed(ad: AdView) {
        }

        override fun onAdLoaded(responses: NativeAdResponse) {
        }

        override fun onLazyAdLoaded(ad: AdView) {
        }

        override fun onAdClicked(ad: AdView) {
            if (!notifiedClick) {
                notifiedClick = true
                notifyListenerThatAdWasClicked()
            }
        }

        override fun onAdClicked(ad: AdView, clickUrl: String) {
        }
    }

    override fun pause() {
        super.pause()
        fullscreen?.activityOnPause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        fullscreen?.activityOnResume()
    }

    override fun showInternal(): Boolean {
        if (fullscreen == null) {
            return false
        }

        // When the view is not ready, nothing is shown or notified, and the call returns false.
        return if (fullscreen!!.isReady) {

            // For example, a manifest value of 5 goes to showWithAutoDismissDelay(5), while zero
            // or a negative value uses the plain show.
            if (autoDismissDelay > 0) {
                fullscreen!!.showWithAutoDismissDelay(autoDismissDelay)
            } else {
                fullscreen!!.show()
            }

            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            true

        } else {
            false
        }
    }

    override fun unloadInternal() {
        fullscreen?.destroy()
        // Clearing the reference makes later showInternal calls return false and turns pause and
        // resume into no-ops.
        fullscreen = null
    }

    companion object {
        private const val autoclose_metadata_tag = "com.taltator.addapptr.appnexus_autoclose_delay"
    }
}
