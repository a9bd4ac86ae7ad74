package com.taltator.addapptr.internal.module

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.consent.TCF2ConsentReader
import com.taltator.addapptr.internal.ConsentImplementation

/**
 * The networks the app asked to stop while the user's TCF 2 consent string grants no consent
 * (no consent to store or access information on the device, purpose 1).
 */
object TCF2NetworkStopList {
    private var stopSet: Set<AdNetwork?> = emptySet()
    private var noConsent = false

    fun setStopSet(stopSet: Set<AdNetwork?>) {
        this.stopSet = HashSet(stopSet)
    }

    fun reconfigure(context: Context) {
        val tcString = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(ConsentImplementation.IAB_TC_STRING_KEY, null)
        noConsent = tcString != null && !TCF2ConsentReader(context).consentForPurpose(1)
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "No-consent stop list active: $noConsent, networks: $stopSet")
        }
    }

    @JvmStatic
    fun isNetworkStopped(network: AdNetwork): Boolean = noConsent && stopSet.contains(network)
}
