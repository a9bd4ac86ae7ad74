package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper

internal object AdColonyHelper {
    /**
     * The first appId wins for the process. A key with another appId is rejected.
     */
    private var configuredAppId: String? = null

    /**
     * Configures the SDK once, with the consent known at that time. Throws when AdColony was
     * already configured with another appId.
     */
    @Synchronized
    @Throws(Exception::class)
    fun configure(activity: Activity, appId: String) {
        if (configuredAppId != null) {
            if (configuredAppId != appId) {
                throw Exception("AdColony already configured with different appId.")
            }
            return
        }
        // An IAB consent string takes precedence over the non-IAB consent for AdColony.
        val options = AdColonyAppOptions().setGDPRRequired(ConsentHelper.isConsentRequired())
        if (ConsentHelper.isConsentRequired()) {
            val consentString = ConsentHelper.getConsentString()
            if (consentString != null) {
                options.setGDPRConsentString(consentString)
            } else if (ConsentHelper.getConsentForNetwork(AdNetwork.ADCOLONY) == NonIABConsent.OBTAINED) {
                options.setGDPRConsentString("1")
            } else if (ConsentHelper.getConsentForNetwork(AdNetwork.ADCOLONY) == NonIABConsent.WITHHELD) {
                options.setGDPRConsentString("0")
            }
        }
        if (!AdColony.configure(activity, options, appId)) {
            throw Exception("AdColony could not be configured.")
        }
        configuredAppId = appId
    }

    /**
     * Parses "appId:zoneId" or just "zoneId" (for an app already configured). An empty part is
     * read as missing, so "app:" has no zone. More than two parts throw.
     */
    class ParsedKey(adId: String) {
        val appId: String?
        val zoneId: String?

        init {
            val parts = adId.split(":")
            if (parts.size > 2) {
                throw Exception("Wrong AdColony key format, expected appId:zoneId.")
            }
            appId = if (parts.size == 2) parts[0].takeIf { it.isNotEmpty() } else null
            zoneId = parts[parts.size - 1].takeIf { it.isNotEmpty() }
        }
    }
}
