/*
 * Tracks process-wide Unity Ads state: the game id used for the single initialization, and the
 * placement ids currently claimed. All three methods are synchronized on the object, so concurrent
 * ad loads see a consistent game id and placement list.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.content.Context
import android.util.Log
import com.taltator.addapptr.internal.module.Logger
import com.unity3d.ads.UnityAds

object UnityHelper {
    private var gameIdInUse: String? = null
    private val placementsIdInUse: MutableList<String> = ArrayList()

    @Synchronized
    @Throws(Exception::class)
    fun initAndExtractPlacementId(adId: String, activity: Activity): String? {
        // format: "gameId:placementId"
        val elements = adId.split(Regex(":"))
        // "game1:video" yields game id "game1" and placement "video". A key without a colon
        // returns null as the placement.
        val gameId: String = elements[0]
        var placementId: String? = null
        if (elements.size > 1) {
            placementId = elements[1]
        }
        // Only the first game id initializes the SDK. A later call with the same id skips
        // initialization, and a call with another id throws.
        if (gameIdInUse != null && gameIdInUse != gameId) {
            val message = "Unity already initialized with different gameId. Check your network " +
                    "key configuration."
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(UnityHelper::class.java, message)
            }
            throw Exception("Unity already initialized with different gameId.")
        } else if (gameIdInUse == null) {
            gameIdInUse = gameId
            UnityAds.initialize(activity as Context, gameId)
        }
        return placementId
    }

    @Synchronized
    @Throws(Exception::class)
    fun addPlacementIdInUse(placementId: String): Boolean {
        // A placement can be claimed only once at a time and stays claimed until
        // removePlacementIdInUse releases it. Releasing an id that was never claimed does nothing.
        if (placementsIdInUse.contains(placementId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(UnityHelper::class.java, "Unity already used the same placementId.")
            }
            throw Exception("Unity already used the same placementId.")
        } else {
            placementsIdInUse.add(placementId)
        }
        return true
    }

    @Synchronized
    fun removePlacementIdInUse(placementId: String) {
        placementsIdInUse.remove(placementId)
    }
}
