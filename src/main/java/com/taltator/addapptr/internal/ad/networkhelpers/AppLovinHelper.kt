/*
 * Tracks the zone ids in use across the process so that one zone is not loaded twice at the same
 * time. addZoneIdInUse throws on a duplicate, and an id stays blocked until removeZoneIdInUse is
 * called. Both methods lock the same object.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.util.Log
import com.taltator.addapptr.internal.module.Logger

internal object AppLovinHelper {

    private val zonesIdInUse = ArrayList<String>()

    @Synchronized
    @Throws(Exception::class)
    fun addZoneIdInUse(zoneId: String) {
        if (zonesIdInUse.contains(zoneId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    AppLovinHelper::class.java,
                    "AppLovin already used the same zoneId."
                )
            }
            throw Exception("AppLovin already used the same placementId.")
        }
        zonesIdInUse.add(zoneId)
    }

    @Synchronized
    fun removeZoneIdInUse(zoneId: String) {
        zonesIdInUse.remove(zoneId)
    }
}
