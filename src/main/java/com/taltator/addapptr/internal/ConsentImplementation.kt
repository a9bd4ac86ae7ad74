/*
 * Reads the IAB TCF 2.0 consent string from the app's default shared preferences, keeps it with
 * its detected version, and derives whether the vendor with ADDAPPTR_VENDOR_ID may use the
 * advertising ID and location. Those two answers are cached in companion fields shared by every
 * instance. Until readConsentStringFromSharedPreferences finds a string, the caches stay null and
 * the public getters fall back to the subclass's non-IAB consent. The network stop set is handed
 * on to TCF2NetworkStopList.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.SimpleConsent
import com.taltator.addapptr.VendorConsent
import com.taltator.addapptr.consent.TCF2ConsentReader
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TCF2NetworkStopList

abstract class ConsentImplementation : AATKit.Consent {
    var consentString: String? = null
        private set
    var consentStringVersion: ConsentStringVersion? = null
        private set

    fun reconfigure(context: Context) {
        readConsentStringFromSharedPreferences(context)
    }

    /**
     * The fields are assigned before initializeHasConsentForAddApptr runs, because that method
     * branches on consentStringVersion. A missing key resets consentString to null and the version
     * to unknown, replacing any earlier read.
     */
    fun readConsentStringFromSharedPreferences(context: Context) {
        // Check for consent string 2.0.
        var consentStringVersion = ConsentStringVersion.CONSENT_VERSION_UNKNOWN
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val consentStringV2 = preferences.getString(IAB_TC_STRING_KEY, null)
        if (consentStringV2 != null) {
            consentStringVersion = ConsentStringVersion.CONSENT_VERSION_2
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "Found consent string v2")
            }
        } else {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "No consent string found")
            }
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Reading consent string from shared preferences: $consentStringV2")
        }
        consentString = consentStringV2
        this.consentStringVersion = consentStringVersion

        initializeHasConsentForAddApptr(context)
        TCF2NetworkStopList.reconfigure(context)
    }

    private fun initializeHasConsentForAddApptr(context: Context) {
        if (consentStringVersion == ConsentStringVersion.CONSENT_VERSION_2) {
            val consentReader = TCF2ConsentReader(context)
            // Ad-ID use needs vendor consent and purpose 1 consent. Purposes 7 and 10 each need
            // either consent or legitimate interest for both vendor and purpose. For example,
            // consent for purposes 1 and 7 plus only legitimate interest for purpose 10 still
            // gives true.
            addApptrHasConsentForAdId = consentReader.consentForVendor(ADDAPPTR_VENDOR_ID) &&
                    consentReader.consentForPurpose(1) &&
                    (consentReader.consentForPurpose(7) ||
                            (consentReader.legitimateInterestForVendor(ADDAPPTR_VENDOR_ID) &&
                                    consentReader.legitimateInterestForPurpose(7))
                            ) &&
                    (consentReader.consentForPurpose(10) ||
                            (consentReader.legitimateInterestForVendor(ADDAPPTR_VENDOR_ID) &&
                                    consentReader.legitimateInterestForPurpose(10))
                            )
            // Location builds on the ad-ID result just assigned and also needs special feature 1.
            addApptrHasConsentForLocation = addApptrHasConsentForAdId!! &&
                    consentReader.consentForSpecialFeature(1)
        } else {
            // Null means no TCF data, which makes the getters below use their fallback.
            addApptrHasConsentForAdId = null
            addApptrHasConsentForLocation = null
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Parsed AddApptr consent for advertising ID: $addApptrHasConsentForAdId")
            Logger.v(this, "Parsed AddApptr consent for location: $addApptrHasConsentForLocation")
        }
    }

    /**
     * Without TCF data, only WITHHELD denies, so any other non-IAB state grants. Implementations
     * that are neither SimpleConsent nor VendorConsent default to true.
     */
    fun addApptrHasConsentForAdId(): Boolean {
        return addApptrHasConsentForAdId ?: when (this) {
            is SimpleConsent -> getNonIABConsent() != NonIABConsent.WITHHELD
            is VendorConsent -> getConsentForAddapptr() != NonIABConsent.WITHHELD
            else -> true
        }
    }

    /**
     * The fallback is identical to the ad-ID one, so without TCF data both answers always match.
     */
    fun addApptrHasConsentForLocation(): Boolean {
        return addApptrHasConsentForLocation ?: when (this) {
            is SimpleConsent -> getNonIABConsent() != NonIABConsent.WITHHELD
            is VendorConsent -> getConsentForAddapptr() != NonIABConsent.WITHHELD
            else -> true
        }
    }

    abstract fun getConsentForNetwork(network: AdNetwork): NonIABConsent
    override fun setNoConsentNetworkStopSet(stopSet: Set<AdNetwork?>) {
        TCF2NetworkStopList.setStopSet(stopSet)
    }

    enum class ConsentStringVersion {
        CONSENT_VERSION_UNKNOWN, CONSENT_VERSION_2
    }

    companion object {
        private const val ADDAPPTR_VENDOR_ID = 377
        /**
         * These are companion state, so the most recent read from any instance applies to all
         * instances.
         */
        private var addApptrHasConsentForAdId: Boolean? = null
        private var addApptrHasConsentForLocation: Boolean? = null
        const val IAB_TC_STRING_KEY = "IABTCF_TCString"
    }
}
