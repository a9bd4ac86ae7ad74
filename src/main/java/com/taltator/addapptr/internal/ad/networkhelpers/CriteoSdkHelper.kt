/*
 * Validates a Criteo ad id of the form publisher:adUnit[:floor], starts the Criteo SDK the first
 * time with that publisher id, and returns the ad unit and floor. The first publisher id is kept
 * and never reset here, so later calls with a different publisher id throw.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import com.criteo.publisher.Criteo
import com.taltator.addapptr.internal.module.Logger

internal object CriteoSdkHelper {
    private var publisherIdInUse: String? = null

    /**
     * Synchronized so that the publisher check and the SDK start cannot interleave. Every parsing
     * error throws before init, which leaves the remembered id unchanged. Example: "pub:unit:1.2"
     * returns unit "unit" with floor 1.2, and "pub:unit" gives floor 0.0.
     */
    @Synchronized
    @Throws(Exception::class)
    fun initAndPrepareCriteoSdkArguments(adId: String, application: Application): CriteoSdkArguments {
        val adIdParts = adId.split(":").toTypedArray()
        if (adIdParts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    CriteoSdkHelper::class.java,
                    "Not enough arguments for CriteoSDK config! Check your network key configuration."
                )
            }
            throw Exception("AdId does not have two required parts")
        }
        var minimalPrice = 0.0
        if (adIdParts.size > 2) {
            try {
                minimalPrice = adIdParts[2].toDouble()
            } catch (e: NumberFormatException) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(CriteoSdkHelper::class.java, "Failed to parse minimal price.")
                }
                throw Exception("Failed to parse minimal price.")
            }
        }
        val publisherId = adIdParts[0]
        val adUnitId = adIdParts[1]
        if (publisherIdInUse != null && publisherIdInUse != publisherId) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    CriteoSdkHelper::class.java,
                    "CriteoSDK already initialized with different appId. " +
                            "Check your network key configuration."
                )
            }
            throw Exception("CriteoSDK already initialized with different appId.")
        }
        // The id is stored only after init returns, so if init throws, the next call tries again.
        if (publisherIdInUse == null) {
            Criteo.Builder(application, publisherId).init()
            publisherIdInUse = publisherId
        }

        return CriteoSdkArguments(adUnitId, minimalPrice)
    }

    class CriteoSdkArguments(val adUnit: String, val floorPrice: Double) {
    }
}
