/*
 * Starts the FeedAd SDK from a publisher:placement ad id and builds optional request options from
 * targeting data.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import com.feedad.android.AdRequestOptions
import com.feedad.android.FeedAd
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

internal object FeedAdHelper {

    /**
     * Throws when the id has fewer than two parts, and extra parts are ignored. FeedAd.init runs
     * with the first part on every successful call, since no publisher id is remembered here, and
     * the second part is returned.
     */
    @Synchronized
    @Throws(Exception::class)
    fun initAndExtractPlacementId(application: Application, adId: String): String {
        val adIdParts = adId.split(":").toTypedArray()
        if (adIdParts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    FeedAdHelper::class.java,
                    "Not enough arguments for FeedAd config! Check your network key configuration."
                )
            }
            throw Exception("AdId does not have two required parts")
        }
        val publisherId = adIdParts[0]
        val placementId = adIdParts[1]
        FeedAd.init(application, publisherId, true, false)
        return placementId
    }

    @Synchronized
    fun createAdRequestOptions(targetingInformation: TargetingInformation?): AdRequestOptions? {
        var adRequestOptions: AdRequestOptions? = null
        targetingInformation?.let { targetingInfo ->
            targetingInfo.contentTargetingUrl?.let {
                adRequestOptions = AdRequestOptions.Builder().setContentUrl(it).create()
            }
        }
        return adRequestOptions
    }
}
