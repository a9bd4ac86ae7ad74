package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.mngads.MNGAdsFactory
import com.mngads.util.MNGPreference
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

internal object BluestackHelper {

    private var appKeyInUse: String? = null
    private val placementIdsInUse: MutableList<String> = mutableListOf()

    /**
     * Bluestack is initialized once with the first app key. Repeating that key is a no-op, and a
     * different key throws.
     */
    @Synchronized
    @Throws(Exception::class)
    fun initialize(activity: Activity, appKey: String) {
        if (appKeyInUse != null && MNGAdsFactory.isInitialized()) {
            if (appKeyInUse != appKey) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(
                        BluestackHelper::class.java,
                        "Bluestack already initialized with different app key. Check your network key configuration."
                    )
                }
                throw Exception("Bluestack already initialized with different app key.")
            }
        } else {
            appKeyInUse = appKey
            MNGAdsFactory.initialize(activity, appKey)
        }
    }

    /**
     * Location, keywords and content URL for a request. Each keyword becomes "key=value", joined
     * by ";": key "k" with ["a","b"] gives "k=a;k=b".
     */
    fun createMngPreference(activity: Activity, targetingInformation: TargetingInformation?): MNGPreference {
        val preference = MNGPreference()
        LocationUtils.getLocation()?.let { preference.setLocation(it) }
        targetingInformation?.keywordTargetingMap?.let { map ->
            val keywords = map.flatMap { (key, values) -> values.map { "$key=$it" } }
            if (keywords.isNotEmpty()) {
                preference.setKeyword(TextUtils.join(";", keywords))
            }
        }
        targetingInformation?.contentTargetingUrl?.let { preference.setContentUrl(it) }
        return preference
    }

    /**
     * A rewarded placement may be loaded by one ad at a time, so a placement already in use throws.
     */
    @Synchronized
    @Throws(Exception::class)
    fun addPlacementIdInUse(placementId: String) {
        if (placementIdsInUse.contains(placementId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(BluestackHelper::class.java, "Bluestack already used the same placementId.")
            }
            throw Exception("Bluestack already used the same placementId.")
        }
        placementIdsInUse.add(placementId)
    }

    @Synchronized
    fun removePlacementIdInUse(placementId: String) {
        placementIdsInUse.remove(placementId)
    }
}
