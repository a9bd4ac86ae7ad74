/*
 * Limits how often a key may be used and starts the InMobi SDK with consent built from the shared
 * consent helper. tryKey records one timestamp per key in a map shared by all callers.
 * initInMobiSDK builds the consent JSON on every call before passing it to InMobiSdk.init.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.Logger
import org.json.JSONException
import org.json.JSONObject

internal object InMobiHelper {

    /**
     * Milliseconds, compared against differences of System.currentTimeMillis.
     */
    private const val DELAY = 25000
    private val timestamps: MutableMap<String, Long> = mutableMapOf()

    /**
     * A key accepted at t=1000 is refused at t=26000, because the difference of 25000 is not above
     * DELAY, and allowed again at t=26001. A refused call does not refresh the timestamp, so the
     * window counts from the last accepted call.
     */
    fun tryKey(key: String): Boolean {
        val currentTime = System.currentTimeMillis()
        var allow = true
        val oldTime = timestamps[key]
        if (oldTime != null) {
            if (currentTime - oldTime <= DELAY) {
                allow = false
            }
        }
        if (allow) {
            timestamps[key] = currentTime
        }
        return allow
    }

    @Synchronized
    fun initInMobiSDK(context: Context, publisherId: String) {
        val consent = JSONObject()
        try {
            // When a consent string exists it is sent as is. Otherwise only an OBTAINED or
            // WITHHELD network consent adds the availability flag; any other value adds nothing.
            if (ConsentHelper.isConsentRequired) {
                consent.put("gdpr", "1")
                if (ConsentHelper.getConsentString() != null) {
                    consent.put("gdpr_consent", ConsentHelper.getConsentString())
                } else {
                    if (ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) === NonIABConsent.OBTAINED) {
                        consent.put("gdpr_consent_available", true)
                    } else if (ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) === NonIABConsent.WITHHELD) {
                        consent.put("gdpr_consent_available", false)
                    }
                }
            } else {
                consent.put("gdpr", "0")
            }
        } catch (e: JSONException) {
            // A JSON error does not stop initialization; the SDK gets whatever keys were added
            // before it.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(
                    InMobiHelper::class.java, "Exception when preparing consent JSON for InMobi: ${e.message}"
                )
            }
        }
        InMobiSdk.init(context, publisherId, consent, null)
    }
}
