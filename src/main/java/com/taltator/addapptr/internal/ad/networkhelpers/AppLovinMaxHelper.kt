/*
 * Tracks the unit ids in use across the process so that one unit is not loaded twice at the same
 * time. addUnitIdInUse throws on a duplicate, and an id stays blocked until removeUnitIdInUse
 * releases it. Both methods lock the same object.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.util.Log
import com.taltator.addapptr.internal.module.Logger

internal object AppLovinMaxHelper {

    private val unitsIdInUse = ArrayList<String>()

    @Synchronized
    @Throws(Exception::class)
    fun addUnitIdInUse(unitId: String) {
        if (unitsIdInUse.contains(unitId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    AppLovinMaxHelper::class.java,
                    "AppLovinMax already used the same zoneId."
                )
            }
            throw Exception("AppLovinMax already used the same placementId.")
        }
        unitsIdInUse.add(unitId)
    }

    @Synchronized
    fun removeUnitIdInUse(unitId: String) {
        unitsIdInUse.remove(unitId)
    }
}
