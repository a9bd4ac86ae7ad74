/*
 * Reads five IAB TCF 2.0 bit strings from the default SharedPreferences once, when the reader is
 * built, and answers questions about single ids against them. The five strings cover purpose
 * consents, purpose legitimate interests, special feature opt-ins, vendor consents and vendor
 * legitimate interests. Each public query passes its cached string to isIdEnabledInBinaryString. A
 * missing string or an out-of-range id gives false, so every query fails closed. Values written to
 * preferences after construction are not seen, so a new reader is needed to pick them up.
 */
package com.taltator.addapptr.consent

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import com.taltator.addapptr.internal.module.Logger

class TCF2ConsentReader(context: Context) {
    // Keys used by TCF2.0
    companion object {
        private const val IAB_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"
        private const val IAB_PURPOSE_LEGITIMATE_INTERESTS = "IABTCF_PurposeLegitimateInterests"
        private const val IAB_SPECIAL_FEATURES_OPT_INS = "IABTCF_SpecialFeaturesOptIns"
        private const val IAB_VENDOR_CONSENTS = "IABTCF_VendorConsents"
        private const val IAB_VENDOR_LEGITIMATE_INTERESTS = "IABTCF_VendorLegitimateInterests"
    }

    fun consentForVendor(vendorId: Int): Boolean {
        return isIdEnabledInBinaryString(vendorId, vendorConsentsBinaryString, "vendor")
    }

    fun legitimateInterestForVendor(vendorId: Int): Boolean {
        return isIdEnabledInBinaryString(vendorId, vendorLegitimateInterestsBinaryString,
                "legitimate interest for vendor")
    }

    fun consentForPurpose(purposeId: Int): Boolean {
        return isIdEnabledInBinaryString(purposeId, purposeConsentsBinaryString, "purpose")
    }

    fun legitimateInterestForPurpose(purposeId: Int): Boolean {
        return isIdEnabledInBinaryString(purposeId, purposeLegitimateInterestsBinaryString,
                "legitimate interest for purpose")
    }

    fun consentForSpecialFeature(featureId: Int): Boolean {
        return isIdEnabledInBinaryString(featureId, specialFeaturesBinaryString, "special feature")
    }

    /**
     * Treats the character at id-1 as the flag for a 1-based id, and only the character '1' counts
     * as enabled. For example, id 3 in "1101" reads index 2, which is '0', so the result is false.
     */
    private fun isIdEnabledInBinaryString(id: Int, binaryString: String?, nameOfCheckedValue: String): Boolean {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(TCF2ConsentReader::class.java, "Checking consent for " + nameOfCheckedValue + " id: " + id)
        }
        if (binaryString == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Required binary string is null")
            }
            return false
        }

        // Ids of 0 or below, and ids past the end of the string, return false instead of throwing.
        // For a string of length 4, id 5 is rejected here.
        if (id < 1 || id > binaryString.length) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(TCF2ConsentReader::class.java, "Index:" + id +
                        " not within bounds of the binary string of length:" + binaryString.length)
            }
            return false
        }
        // Because whole TCF2 is 1-indexed and we do need 0-indexed
        val indexId = id - 1
        val enabled = binaryString[indexId] == '1'
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(TCF2ConsentReader::class.java, nameOfCheckedValue + " id: " + id + " is " +
                    if (enabled) "enabled" else "disabled")
        }
        return enabled
    }

    /**
     * Returns null when the key is absent. A stored value of a non-String type would make
     * getString throw ClassCastException.
     */
    private fun readBinaryStringFromSharedPrefs(context: Context, key: String): String? {
        val stringFromPreferences = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null)
        if (stringFromPreferences == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(TCF2ConsentReader::class.java, "Value for $key not found in shared preferences")
            }
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(TCF2ConsentReader::class.java, "Found binary string for key $key:\n$stringFromPreferences")
            }
        }
        return stringFromPreferences
    }

    /**
     * These initializers run during construction, before any query can be made, so each preference
     * key is read exactly once per reader instance.
     */
    private val vendorConsentsBinaryString: String? = readBinaryStringFromSharedPrefs(context, IAB_VENDOR_CONSENTS)

    private val vendorLegitimateInterestsBinaryString: String? = readBinaryStringFromSharedPrefs(context, IAB_VENDOR_LEGITIMATE_INTERESTS)

    private val purposeConsentsBinaryString: String? = readBinaryStringFromSharedPrefs(context, IAB_PURPOSE_CONSENTS)

    private val purposeLegitimateInterestsBinaryString: String? = readBinaryStringFromSharedPrefs(context, IAB_PURPOSE_LEGITIMATE_INTERESTS)

    private val specialFeaturesBinaryString: String? = readBinaryStringFromSharedPrefs(context, IAB_SPECIAL_FEATURES_OPT_INS)
}
