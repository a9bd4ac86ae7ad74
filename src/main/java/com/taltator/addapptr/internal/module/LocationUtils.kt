/*
 * Keeps the application context and the app's geo-location switch, both set by reconfigure. From
 * them it answers whether location may be used and which last known location is newest. Until
 * reconfigure has run, tracking counts as off and no location is returned. getLocation checks the
 * switch and the permissions again on each call.
 */
package com.taltator.addapptr.internal.module

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.util.Log

/**
 * The device's last known location, for the networks' targeting. Only when the app allows it
 * (UseGeoLocation of the runtime configuration) and holds a location permission.
 */
object LocationUtils {
    private var context: Context? = null
    private var useGeoLocation = false

    /**
     * Called with each runtime configuration (AATKitRuntimeConfiguration.isUseGeoLocation).
     */
    @JvmStatic
    fun reconfigure(context: Context, useGeoLocation: Boolean) {
        // The application context is kept, so an activity passed in is not held beyond its life.
        this.context = context.applicationContext
        this.useGeoLocation = useGeoLocation
    }

    @JvmStatic
    fun isGeoTrackingEnabled(): Boolean {
        val context = context ?: return false
        // Either the fine or the coarse permission is enough.
        return useGeoLocation && (hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    /**
     * The JVM name keeps this getter apart from the static function of the same name.
     */
    @get:JvmName("isGeoTrackingEnabledProperty")
    val isGeoTrackingEnabled: Boolean
        get() = isGeoTrackingEnabled()

    /**
     * @return the newest location any provider knows, or null
     */
    @JvmStatic
    fun getLocation(): Location? {
        if (!isGeoTrackingEnabled()) {
            return null
        }
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        var best: Location? = null
        for (provider in manager.getProviders(true)) {
            try {
                val location = manager.getLastKnownLocation(provider)
                // Keeps the newest fix: GPS at time 1000 and network at 2000 give the network one;
                // on equal times the provider listed first wins.
                if (location != null && (best == null || location.time > best.time)) {
                    best = location
                }
            } catch (e: SecurityException) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(this, "No permission for location provider $provider")
                }
            }
        }
        return best
    }

    @get:JvmName("getLocationProperty")
    val location: Location?
        get() = getLocation()

    private fun hasPermission(context: Context, permission: String): Boolean {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }
}
