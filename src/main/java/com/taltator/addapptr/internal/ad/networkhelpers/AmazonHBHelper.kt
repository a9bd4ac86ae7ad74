/*
 * Requests a header-bidding bid from the Amazon SDK for one slot and reports the result through a
 * LoadListener. load parses the ad id, registers the SDK with the first app key it sees, applies
 * geo and MRAID settings, then issues a request sized either for an interstitial or for width by
 * height. The success path turns the SDK's price point into a CPM through AmazonHBPriceMapping and
 * drops bids below the floor taken from the ad id.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.util.Log
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

internal object AmazonHBHelper {
    /**
     * App key given to AdRegistration on the first load; nothing here resets it, so every later
     * load must use the same key.
     */
    private var usedAppKey: String? = null

    /**
     * Returns true once the request is issued, and the outcome reaches the listener later; returns
     * false after calling onFailed synchronously. Example: "key:slot:0.5" gives app key "key",
     * slot "slot" and floor 0.5, while "key:slot" keeps the floor at 0.0; parts after the third
     * are ignored.
     */
    fun load(
        activity: Activity,
        adId: String,
        isInterstitial: Boolean,
        width: Int,
        height: Int,
        listener: LoadListener
    ): Boolean {
        val adIdParts = adId.split(":").toTypedArray()
        if (adIdParts.size <= 1) {
            listener.onFailed("Not enough ad id parts for AmazonHB Banner")
            return false
        }
        val appKey = adIdParts[0]
        val slotId = adIdParts[1]
        var minimalPrice = 0.0
        if (adIdParts.size > 2) {
            try {
                minimalPrice = adIdParts[2].toDouble()
            } catch (exception: NumberFormatException) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(AmazonHBHelper::class.java, "Failed to parse minimal price.")
                }
                listener.onFailed("Failed to parse minimal price.")
                return false
            }
        }
        if (usedAppKey == null) {
            usedAppKey = appKey
            AdRegistration.getInstance(appKey, activity)
        } else if (appKey != usedAppKey) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    AmazonHBHelper::class.java,
                    "AmazonHB already initialized with different appId. Check your network key configuration."
                )
            }
            listener.onFailed("AmazonHB is already initialized with different AppKey.")
            return false
        }
        AdRegistration.useGeoLocation(LocationUtils.isGeoTrackingEnabled())
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        val adRequest = DTBAdRequest()
        adRequest.setSizes(if (isInterstitial) DTBAdSize.DTBInterstitialAdSize(slotId) else DTBAdSize(width, height, slotId))
        adRequest.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                listener.onFailed(adError.message)
            }

            override fun onSuccess(dtbAd: DTBAdResponse) {
                // Any exception from the price lookup or the bid info extraction becomes an
                // onFailed call instead of escaping the SDK callback.
                try {
                    val bidPricePoint = SDKUtilities.getPricePoint(dtbAd)
                    val cpm = AmazonHBPriceMapping.getPrice(bidPricePoint)
                    // The comparison is strict, so a CPM equal to the floor passes. With no
                    // mapping loaded the CPM is 0.0, so any positive floor fails.
                    if (cpm < minimalPrice) {
                        listener.onFailed("Floor price not reached.")
                        return
                    }
                    val adResponse = SDKUtilities.getBidInfo(dtbAd)
                    listener.onSucceeded(adResponse, cpm)
                } catch (exception: Exception) {
                    listener.onFailed("Exception when handling AmazonHB response: " + exception.message)
                }
            }
        })
        return true
    }

    internal interface LoadListener {
        fun onSucceeded(bidInfo: String, price: Double)
        fun onFailed(reason: String)
    }

}
