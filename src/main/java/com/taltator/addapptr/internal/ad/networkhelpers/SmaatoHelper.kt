/*
 * Extracts the ad space id from the ad id and initializes the Smaato SDK once, HTTPS only, with
 * the first publisher id seen. publisherIdInUse is shared across calls and is never replaced once
 * set.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import com.taltator.addapptr.internal.module.Logger
import com.smaato.sdk.core.Config
import com.smaato.sdk.core.SmaatoSdk

internal object SmaatoHelper {

    private var publisherIdInUse: String? = null

    @Synchronized
    fun initAndExtractAdSpaceId(adId: String, application: Application): String {
        val parts = adId.split(":").toTypedArray()
        if (parts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    SmaatoHelper::class.java,
                    "Not enough arguments for Smaato config! Check your network key configuration."
                )
            }
            throw Exception("AdId does not have two required parts")
        }
        var publisherId: String
        var adSpaceId: String
        // Two parts are read as "adSpace:publisher". With three or more, the first segment is
        // skipped and segments after the third are ignored.
        if (parts.size == 2) {
            adSpaceId = parts[0]
            publisherId = parts[1]
        } else {
            adSpaceId = parts[1]
            publisherId = parts[2]
        }
        // A different publisher id only logs a warning. The SDK keeps the first id, and the ad
        // space id is still returned.
        if (publisherIdInUse != null && publisherIdInUse != publisherId) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    SmaatoHelper::class.java,
                    "Smaato already initialized with different publisherId. Check your network key configuration."
                )
            }
        }
        if (publisherIdInUse == null) {
            publisherIdInUse = publisherId
            val config = Config.builder().setHttpsOnly(true).build()
            SmaatoSdk.init(application, config, publisherIdInUse!!)
        }
        return adSpaceId
    }
}
