/*
 * Loads an AppNexus banner, either in one fixed size or, for BannerSize.MultipleSizes, in any of
 * several sizes listed in the adId as "placementId:WxH:WxH". load checks that the id and requested
 * size agree, then configures a BannerAdView from manifest flags, location settings and keyword
 * targeting. It wraps the view in a FrameLayout sized for the banner and starts loading with
 * refresh off. The listener records the CPM and, for multi-size loads, the creative size, which
 * getPrice and getCustomSize return. pause and resume forward to the view, and unloadInternal
 * destroys it.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.appnexus.opensdk.ANClickThroughAction
import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdSize
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.BannerAdView
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.ResultCode
import com.appnexus.opensdk.SDKSettings
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppNexusHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Utils

internal class AppNexusBanner : BannerAd() {

    /**
     * Manifest meta-data keys, read as booleans in load to switch video and native demand.
     */
    companion object {
        private const val USE_NATIVE_BANNERS_TAG =
            "com.taltator.addapptr.use_appnexus_native_banners"
        private const val USE_VIDEO_BANNERS_TAG =
            "com.taltator.addapptr.use_appnexus_video_banners"
    }

    private var bannerFrame: FrameLayout? = null
    private var banner: BannerAdView? = null
    /**
     * Set to true in load once sizes are parsed from the adId; it picks the layout in load and
     * whether onAdLoaded records a custom size.
     */
    private var usesMultipleSizes: Boolean = false
    /**
     * Null until a multi-size ad loads and reports its creative dimensions.
     */
    private var customSize: CustomSize? = null
    /**
     * Stays 0.0 until onAdLoaded copies the CPM from the ad response.
     */
    private var price: Double = 0.0

    override fun getPrice(): Double {
        return price
    }

    override fun getCustomSize(): CustomSize? {
        return customSize
    }

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // A null size is rejected before consent or parsing, because the fixed-size path below
        // reads its width and height.
        if (size == null) {
            notifyListenerThatAdFailedToLoad("size parameter is null")
            return false
        }

        AppNexusHelper.reconfigureConsent(activity)

        // For example "12345:320x50:300x250" gives placementId "12345" and two sizes; "12345"
        // alone gives no sizes and takes the fixed-size path.
        val params = adId.split(":")
        val placementId = params[0]
        val sizesList = ArrayList<AdSize>()

        // Extra parts are accepted only for MultipleSizes, and MultipleSizes is rejected below
        // when no parts follow the placement id.
        if (params.size > 1) {
            if (size != BannerSize.MultipleSizes) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(this, "Obtained config with multiple banner sizes for fixed-size banner.")
                }
                notifyListenerThatAdFailedToLoad("Obtained config with multiple banner sizes for fixed-size banner.")
                return false
            }

            usesMultipleSizes = true
            // Any malformed entry fails the whole load: "320x" throws NumberFormatException, "320"
            // throws an index error, and both are caught here.
            try {
                for (i in 1 until params.size) {
                    val sizeSpec = params[i].split("x")
                    val width = sizeSpec[0].toInt()
                    val height = sizeSpec[1].toInt()
                    sizesList.add(com.appnexus.opensdk.AdSize(width, height))
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Exception when parsing banner sizes for AppNexus: ${e.message}")
                }
                notifyListenerThatAdFailedToLoad("Exception when parsing banner sizes")
                return false
            }
        } else {
            if (size == BannerSize.MultipleSizes) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(this, "Obtained config without banner sizes for multi-size banner.")
                }
                notifyListenerThatAdFailedToLoad("Obtained config without banner sizes for multi-size banner.")
                return false
            }
        }

        val adView = BannerAdView(activity)
        adView.placementID = placementId
        adView.clickThroughAction = ANClickThroughAction.OPEN_DEVICE_BROWSER
        adView.adListener = createAdListener()

        // ApplicationInfo.metaData is null when the app declares no meta-data; containsKey then
        // throws, the catch logs a warning and the view keeps its SDK defaults.
        try {
            val ai: ApplicationInfo = activity.packageManager
                .getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            val bundle = ai.metaData
            if (bundle.containsKey(USE_VIDEO_BANNERS_TAG)) {
                val value = bundle.getBoolean(USE_VIDEO_BANNERS_TAG)
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(this, "Found value: $value for AppNexus video banners setting in manifest.")
                }
                adView.allowVideoDemand = value
            } else if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "No value for AppNexus video banners setting in manifest.")
            }
            if (bundle.containsKey(USE_NATIVE_BANNERS_TAG)) {
                val value = bundle.getBoolean(USE_NATIVE_BANNERS_TAG)
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(this, "Found value: $value for AppNexus native banners setting in manifest.")
                }
                // One manifest value drives both native demand and native rendering.
                adView.setAllowNativeDemand(value)
                adView.enableNativeRendering(value)
            } else if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "No value for AppNexus native banners setting in manifest.")
            }
        } catch (e: java.lang.Exception) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Exception when looking for AppNexus video and native banners setting in manifest: ${e.message}")
            }
        }

        // These are static SDK settings, set anew on every load; the location is passed only when
        // LocationUtils returns one.
        SDKSettings.setLocationEnabled(LocationUtils.isGeoTrackingEnabled)
        SDKSettings.useHttps(true)
        val location = LocationUtils.getLocation()
        if (location != null) {
            SDKSettings.setLocation(location)
        }

        // Each key may hold several values, and every value is added as its own custom keyword; a
        // null map or null value list is skipped.
        targetingInformation?.let {
            it.keywordTargetingMap?.forEach {
                it.value?.forEach { value ->
                    adView.addCustomKeywords(it.key, value)
                }
            }
        }

        val lp: FrameLayout.LayoutParams

        // With several candidate sizes the served creative size is unknown before loading, so the
        // view wraps its content instead of taking a fixed frame.
        if (usesMultipleSizes) {
            adView.adSizes = sizesList
            lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
            )
        } else {
            // After the mapping below, Banner768x90 requests 728x90 and Banner320x53 requests
            // 320x50; the same dp values are converted to pixels for the frame.
            var width = size.width
            var height = size.height

            // map AATKit sizes to the network's standard 728x90 and 320x50 sizes
            if (width == 768) {
                width = 728
            }
            if (height == 53) {
                height = 50
            }

            adView.setAdSize(width, height)
            lp = FrameLayout.LayoutParams(
                Utils.convertDpToPixel(activity, width),
                Utils.convertDpToPixel(activity, height)
            )
        }

        // getBannerView returns this frame, not the BannerAdView inside it.
        val bannerFrame = FrameLayout(activity)
        bannerFrame.addView(adView, lp)
        this.bannerFrame = bannerFrame

        // An interval of 0 turns off the SDK's own refresh, so one load gives one ad.
        adView.autoRefreshInterval = 0
        banner = adView

        adView.loadAd()
        return true
    }

    private fun createAdListener() = object : AdListener {
        // Expanding the ad is reported the same way as a click.
        override fun onAdExpanded(adView: AdView) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onAdLoaded(adView: AdView) {
            // The size and price are stored before notifying, so listeners that react to the load
            // see current values.
            if (usesMultipleSizes) {
                customSize = CustomSize(adView.creativeWidth, adView.creativeHeight, false)
            }
            price = adView.adResponseInfo.cpm
            notifyListenerThatAdWasLoaded()
        }

        override fun onLazyAdLoaded(adView: AdView) {

        }

        override fun onAdLoaded(nativeAdResponse: NativeAdResponse) {

        }

        // Collapsing after an expand is reported as a dismissal through the fallback notifier.
        override fun onAdCollapsed(adView: AdView) {
            fallbackNotifyListenerThatAdWasDismissed()
        }

        override fun onAdClicked(adView: AdView) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onAdClicked(adView: AdView, clickUrl: String) {

        }

        override fun onAdRequestFailed(adView: AdView, resultCode: ResultCode) {
            notifyListenerThatAdFailedToLoad("Ad request failed: ${resultCode.message}")
        }
    }

    /**
     * The BannerAdView gets lifecycle calls only through these overrides, after the base class has
     * handled them.
     */
    override fun pause() {
        super.pause()
        banner?.activityOnPause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        banner?.activityOnResume()
    }

    override fun getBannerView(): View? {
        return bannerFrame
    }

    /**
     * Destroys the view and drops it, so a later pause or resume no longer reaches it.
     */
    override fun unloadInternal() {
        banner?.destroy()
        banner = null
    }
}
