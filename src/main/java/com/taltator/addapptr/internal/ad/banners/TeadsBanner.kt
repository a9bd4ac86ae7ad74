/*
 * Loads a Teads in-read ad into a FrameLayout container that exists as soon as load succeeds. load
 * parses the ad ID as an integer placement ID, creates the container and an in-read placement, and
 * requests an ad. When the ad view arrives, the listener adds it to the container and sizes the
 * container: by screen width and the ad's ratio, or by the requested banner size. getBannerView
 * returns the container, which can happen before the ad is in it. unloadInternal cleans the ad
 * view and empties the container.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Utils
import tv.teads.sdk.AdOpportunityTrackerView
import tv.teads.sdk.AdPlacementSettings
import tv.teads.sdk.AdRatio
import tv.teads.sdk.AdRequestSettings
import tv.teads.sdk.InReadAdListener
import tv.teads.sdk.InReadAdPlacement
import tv.teads.sdk.TeadsSDK
import tv.teads.sdk.renderer.InReadAdView

internal class TeadsBanner : BannerAd() {
    private var inReadAdPlacement: InReadAdPlacement? = null
    private var inReadAdView: InReadAdView? = null

    private var adContainer: FrameLayout? = null
    private var size: BannerSize? = null

    private var usesMultipleSizes = false
    private var customSize: CustomSize? = null

    override fun getCustomSize() = customSize

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        val placementId = try {
            // A non-numeric ID such as "abc" throws here. It is logged when error logging is
            // enabled and reported as a failure, and load returns false before anything is
            // created.
            Integer.parseInt(adId)
        } catch (e: NumberFormatException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Exception when parsing placement ID for Teads: ${e.message}")
            }
            notifyListenerThatAdFailedToLoad("Exception when parsing placement ID")
            return false
        }

        this.size = size
        // Identity comparison with MultipleSizes. Any other size, including null, takes the
        // fixed-size branch in onAdReceived.
        usesMultipleSizes = size === BannerSize.MultipleSizes
        // Created here, so getBannerView has a view to return while the request is still pending.
        this.adContainer = FrameLayout(activity)

        val settings = AdPlacementSettings.Builder().enableDebug().build()
        this.inReadAdPlacement =
            TeadsSDK.createInReadPlacement(activity, placementId, settings).apply {
                requestAd(AdRequestSettings.Builder().build(), createInReadAdListener())
            }
        return true
    }

    override fun getBannerView(): View? {
        return adContainer
    }

    public override fun unloadInternal() {
        inReadAdView?.clean()
        adContainer?.removeAllViews()
        this.inReadAdView = null
        this.adContainer = null
    }

    private fun createInReadAdListener() = object : InReadAdListener {
        override fun onAdReceived(inReadAdView: InReadAdView, adRatio: AdRatio) {
            // Kept so unloadInternal can clean it later.
            this@TeadsBanner.inReadAdView = inReadAdView
            if (usesMultipleSizes) {
                val metrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(metrics)
                val width = metrics.widthPixels
                // Uses the full screen width in pixels, with the height taken from the ad's own
                // ratio at that width.
                val height = adRatio.calculateHeight(width)
                customSize = CustomSize(width, height, true)
                adContainer?.let {
                    it.addView(this@TeadsBanner.inReadAdView)
                    it.layoutParams = FrameLayout.LayoutParams(customSize!!.width, customSize!!.height)
                }
            } else if (adContainer != null) {
                adContainer?.addView(this@TeadsBanner.inReadAdView)
                // The requested dp size is converted to pixels for the container. With a null
                // size, the container keeps its default layout.
                size?.let {
                    adContainer?.layoutParams = FrameLayout.LayoutParams(
                        Utils.convertDpToPixel(activity, it.width),
                        Utils.convertDpToPixel(activity, it.height)
                    )
                }
            }
            // Reached even when the container is null because unloadInternal has already run; in
            // that case the ad view was never attached.
            notifyListenerThatAdWasLoaded()
        }

        override fun adOpportunityTrackerView(trackerView: AdOpportunityTrackerView) {

        }

        override fun onAdRatioUpdate(adRatio: AdRatio) {

        }

        override fun onFailToReceiveAd(failReason: String) {
            notifyListenerThatAdFailedToLoad(failReason)
        }

        override fun onAdClicked() {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onAdImpression() {

        }

        override fun onAdClosed() {

        }

        // SDK errors are also reported as load failures. Only the description is passed on, not
        // the code.
        override fun onAdError(code: Int, description: String) {
            notifyListenerThatAdFailedToLoad(description)
        }

        override fun onAdExpandedToFullscreen() {
            // Expansion to fullscreen is reported as a pause. The collapse callback below sends
            // nothing.
            notifyListenerPauseForAd()
        }

        override fun onAdCollapsedFromFullscreen() {

        }

    }
}
