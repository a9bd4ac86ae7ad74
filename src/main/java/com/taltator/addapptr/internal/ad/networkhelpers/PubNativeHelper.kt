/*
 * Splits the ad id into a HyBid app token and a zone id, initializes HyBid for that token, and
 * applies non-IAB consent right after initialization. appTokenInUse records the token that was
 * initialized. addZoneIdInUse and removeZoneIdInUse keep a shared list so that each zone id can be
 * registered only once until it is removed.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.Logger
import net.pubnative.lite.sdk.HyBid

internal object PubNativeHelper {

    private var appTokenInUse: String? = null
    private val zonesIdInUse: MutableList<String> = mutableListOf()

    @Synchronized
    fun initAndExtractZoneId(application: Application, adId: String): String {
        val idAndZoneId = adId.split(":").toTypedArray()
        // Expects "token:zone". Segments after the second are ignored.
        if (idAndZoneId.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    PubNativeHelper::class.java,
                    "Not enough arguments for PubNative config! Check your network key configuration."
                )
            }
            throw Exception("AdId does not have two required parts")
        }
        val appToken = idAndZoneId[0]
        val zoneId = idAndZoneId[1]
        // HyBid is initialized again when no token is recorded or HyBid reports it is not
        // initialized. In that second case the recorded token is overwritten even if it differs,
        // so a mismatch throws only while HyBid is initialized.
        if (appTokenInUse != null && HyBid.isInitialized()) {
            if (appTokenInUse != appToken) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(
                        PubNativeHelper::class.java,
                        "PubNative already initialized with different appId. Check your network key configuration."
                    )
                }
                throw Exception("PubNative already initialized with different appId.")
            }
        } else {
            appTokenInUse = appToken
            HyBid.initialize(appToken, application)
            updateConsentSettings()
        }
        return zoneId
    }

    /**
     * Does nothing when the consent string version is 2, when the network consent is UNKNOWN, or
     * when HyBid has no user data manager. Otherwise OBTAINED grants consent and any other value
     * denies it.
     */
    fun updateConsentSettings() {
        if (ConsentHelper.getConsentStringVersion() === ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) return
        val consentForNetwork = ConsentHelper.getConsentForNetwork(AdNetwork.PUBNATIVE)
        if (consentForNetwork !== NonIABConsent.UNKNOWN) {
            val userDataManager = HyBid.getUserDataManager()
            if (userDataManager != null) {
                if (consentForNetwork === NonIABConsent.OBTAINED) {
                    userDataManager.grantConsent()
                } else {
                    userDataManager.denyConsent()
                }
            }
        }
    }

    @Synchronized
    fun addZoneIdInUse(zoneId: String) {
        // Registering a zone id twice throws. Removing a zone id that is not in the list leaves
        // the list unchanged.
        if (zonesIdInUse.contains(zoneId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(PubNativeHelper::class.java, "PubNative already used the same zoneId.")
            }
            throw Exception("PubNative already used the same zoneId.")
        }
        zonesIdInUse.add(zoneId)
    }

    @Synchronized
    fun removeZoneIdInUse(zoneId: String) {
        zonesIdInUse.remove(zoneId)
    }
}
