/*
 * Turns a colon-separated ad id and a requested banner size into the ad unit id and the Google ad
 * size settings used to load a banner. The first segment is always the ad unit id. Any further
 * segments switch to multi-size handling: the last segment can pick an anchored or inline adaptive
 * size based on the screen width, or every segment is parsed as a WIDTHxHEIGHT size. If the config
 * does not match the requested size kind, it is logged and rejected with an exception. Every
 * successful path sets exactly one of adSize and adSizesArray.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.util.DisplayMetrics
import android.util.Log
import com.google.android.gms.ads.AdSize
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.module.Logger

internal object GoogleBannerHelper {

    /**
     * Example: "unit:320x50:300x250" with MultipleSizes and supportsSizesArray true gives adUnitId
     * "unit", a null adSize, sizes [320x50, 300x250] and usesCustomSize true. "unit:adaptive"
     * gives an anchored adaptive size instead.
     */
    fun prepareGoogleBannerArguments(
        adId: String,
        size: BannerSize,
        supportsSizesArray: Boolean,
        activity: Activity
    ): GoogleBannerArguments {
        var adSize: AdSize?
        var adSizesArray: Array<AdSize>?
        var usesCustomSize = false
        // An id with no colon gives a one-element array and takes the fixed-size branch below.
        val adUnitIdAndSizes = adId.split(":").toTypedArray()
        val adUnitId = adUnitIdAndSizes[0]
        if (adUnitIdAndSizes.size > 1) {
            if (size != BannerSize.MultipleSizes) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(
                        GoogleBannerHelper::class.java,
                        "Obtained config with multiple banner sizes for fixed-size banner."
                    )
                }
                throw Exception("Obtained config with multiple banner sizes for fixed-size banner.")
            }
            // Only the last segment is checked for the keywords, so in "unit:320x50:adaptive" the
            // middle segment is ignored and the banner is adaptive.
            if (adUnitIdAndSizes[adUnitIdAndSizes.size - 1] == "adaptive") {
                usesCustomSize = true
                adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    activity,
                    getAdWidth(activity)
                )
                adSizesArray = null
            } else if (adUnitIdAndSizes[adUnitIdAndSizes.size - 1] == "inline") {
                usesCustomSize = true
                adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(
                    activity,
                    getAdWidth(activity)
                )
                adSizesArray = null
            } else if (!supportsSizesArray) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(
                        GoogleBannerHelper::class.java,
                        "Obtained config for multi-size banner does not match pattern for adaptive banner."
                    )
                }
                throw Exception("Obtained config for multi-size banner does not match pattern for adaptive banner.")
            } else {
                try {
                    val adSizes = ArrayList<AdSize>()
                    // Starting at 1 skips the ad unit id. A segment such as "320" has no second
                    // part, and "abcx50" fails toInt. Both failures end in the catch below. Only
                    // the first two parts of "320x50x10" are used.
                    for (i in 1 until adUnitIdAndSizes.size) {
                        val widthAndHeight = adUnitIdAndSizes[i].split("x").toTypedArray()
                        adSizes.add(
                            AdSize(
                                widthAndHeight[0].toInt(),
                                widthAndHeight[1].toInt()
                            )
                        )
                    }
                    adSize = null
                    adSizesArray = adSizes.toTypedArray()
                    usesCustomSize = true
                } catch (e: Exception) {
                    // The parsing error's own message is only logged. The rethrown exception
                    // carries a generic message.
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(
                            GoogleBannerHelper::class.java, "Exception when parsing banner sizes for DFP: ${e.message}"
                        )
                    }
                    throw Exception("Exception when parsing banner sizes")
                }
            }
        } else {
            if (size == BannerSize.MultipleSizes) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(
                        GoogleBannerHelper::class.java,
                        "Obtained config without banner sizes for multi-size banner."
                    )
                }
                throw Exception("Obtained config without banner sizes for multi-size banner.")
            } else {
                adSizesArray = null
                // Recognised sizes map to Google's predefined constants. Any other fixed size is
                // built directly from its width and height.
                adSize = when (size) {
                    BannerSize.Banner300x250 -> AdSize.MEDIUM_RECTANGLE
                    BannerSize.Banner768x90 -> AdSize.LEADERBOARD
                    BannerSize.Banner468x60 -> AdSize.FULL_BANNER
                    BannerSize.Banner320x100 -> AdSize.LARGE_BANNER
                    BannerSize.Banner320x53 -> AdSize.BANNER
                    else -> AdSize(size.width, size.height)
                }
            }
        }
        return GoogleBannerArguments(adUnitId, adSize, adSizesArray, usesCustomSize)
    }

    /**
     * Divides the raw pixel width by the density and truncates. For example, 1080 px at density
     * 2.75 gives 392.
     */
    private fun getAdWidth(activity: Activity): Int {
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        // Screen width in density-independent pixels.
        return (outMetrics.widthPixels / outMetrics.density).toInt()
    }

    /**
     * Carries the parsed result back to the caller. usesCustomSize is true for the adaptive and
     * size-list cases and false for fixed sizes.
     */
    internal class GoogleBannerArguments(
        val adUnitId: String,
        val adSize: AdSize?,
        val adSizesArray: Array<AdSize>?,
        val usesCustomSize: Boolean
    )
}
