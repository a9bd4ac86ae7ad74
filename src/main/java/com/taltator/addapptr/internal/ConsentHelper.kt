/*
 * Propagates the app's consent configuration to ad network SDKs and answers consent queries for
 * the rest of the library. reconfigure stores the configuration and registers or removes a
 * listener on the default shared preferences, depending on whether consent is a SimpleConsent. It
 * then lets the consent object reconfigure itself and pushes consent to the network SDKs. All
 * query methods read the stored configuration and fall back to fixed defaults when consent is not
 * a ConsentImplementation.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log

import com.applovin.sdk.AppLovinPrivacySettings
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitRuntimeConfiguration
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.SimpleConsent
import com.taltator.addapptr.internal.ConsentImplementation.ConsentStringVersion
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import com.taltator.addapptr.internal.module.Logger
import com.unity3d.ads.metadata.MetaData

/**
 * Internal Helper for managing consent changes propagation to ad networks
 */
object ConsentHelper {

    /**
     * Set only by reconfigure. Every query and reconfigureNetworks read it, so calling them before
     * the first reconfigure throws UninitializedPropertyAccessException.
     */
    private lateinit var configuration: AATKitRuntimeConfiguration

    /**
     * Kept in a field so the same listener is registered only once and can be unregistered later.
     * Shared preferences hold listeners weakly, so this reference also keeps the listener alive.
     */
    private var sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    fun reconfigure(configuration: AATKitRuntimeConfiguration, context: Context) {
        this.configuration = configuration
        val consent: AATKit.Consent? = configuration.consent

        // With SimpleConsent, listen for changes of the IAB consent string
        if (consent is SimpleConsent) {
            // A second reconfigure with SimpleConsent reuses the existing registration instead of
            // adding another listener.
            if (sharedPreferenceChangeListener == null) {
                // Listen to IABTCF_TCString changes
                sharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                    if (key == "IABTCF_TCString") Handler().post {
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(ConsentHelper::class.java, "SharedPrefences value for IAB consent string changed.")
                        }
                        (this.configuration.consent as? SimpleConsent)?.reconfigure(context)
                        reconfigureNetworks(context)
                    }
                }
                PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener!!)
            }
        } else {
            // Remove the listener if not using SimpleConsent
            if (sharedPreferenceChangeListener != null) {
                PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
                sharedPreferenceChangeListener = null
            }
        }

        (consent as? ConsentImplementation)?.reconfigure(context)
            ?: consent?.let {
                // Reached when consent is neither null nor a ConsentImplementation. A null consent
                // is skipped silently.
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(ConsentHelper::class.java, "Obtained Consent is not an instance of allowed classes!")
                }
            }
        // Runs after the consent object reconfigures, so the networks receive its updated values.
        reconfigureNetworks(context)
    }

    /**
     * Configure Ad Networks, e.g. set GDPR data on AppLovin, UnityAds and PubNative
     */
    fun reconfigureNetworks(context: Context) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(ConsentHelper::class.java, "Reconfigured with consentRequired: ${isConsentRequired()}, consent: ${configuration.consent}")
        }
        // Both AppLovin variants take the APPLOVIN consent, and only when consent is required.
        // UNKNOWN leaves the AppLovin setting untouched, and Throwables are caught so an SDK
        // failure is only logged.
        if (SupportedNetworks.hasSDKForNetwork(AdNetwork.APPLOVIN) || SupportedNetworks.hasSDKForNetwork(AdNetwork.APPLOVINMAX)) {
            if (isConsentRequired()) {
                try {
                    if (getConsentForNetwork(AdNetwork.APPLOVIN) == NonIABConsent.OBTAINED) {
                        AppLovinPrivacySettings.setHasUserConsent(true, context)
                    } else if (getConsentForNetwork(AdNetwork.APPLOVIN) == NonIABConsent.WITHHELD) {
                        AppLovinPrivacySettings.setHasUserConsent(false, context)
                    }
                } catch (t: Throwable) {
                    Logger.e(ConsentHelper::class.java, "Exception when setting GDPR data for AppLovin: $t")
                }
            }
        }
        // Unity is updated whether or not consent is required.
        if (SupportedNetworks.hasSDKForNetwork(AdNetwork.UNITYADS)) {
            try {
                when (getConsentForNetwork(AdNetwork.UNITYADS)) {
                    NonIABConsent.OBTAINED -> {
                        MetaData(context).run {
                            set("gdpr.consent", true)
                            set("privacy.consent", true)
                            commit()
                        }
                    }
                    NonIABConsent.WITHHELD -> {
                        MetaData(context).run {
                            set("gdpr.consent", false)
                            set("privacy.consent", false)
                            commit()
                        }
                    }
                    else -> {
                        // Any other value, such as UNKNOWN, sends gdpr.consent false but
                        // privacy.consent true.
                        MetaData(context).run {
                            set("gdpr.consent", false)
                            set("privacy.consent", true)
                            commit()
                        }
                    }
                }
            } catch (t: Throwable) {
                Logger.e(ConsentHelper::class.java, "Exception when setting GDPR data for UnityAds: $t")
            }
        }
        // PubNative is updated through its helper, and only when consent is required.
        if (SupportedNetworks.hasSDKForNetwork(AdNetwork.PUBNATIVE)) {
            if (isConsentRequired()) {
                try {
                    PubNativeHelper.updateConsentSettings()
                } catch (t: Throwable) {
                    Logger.e(ConsentHelper::class.java, "Exception when setting GDPR data for PubNative: $t")
                }
            }
        }
    }

    fun isConsentRequired(): Boolean = configuration.isConsentRequired

    /**
     * Named for the JVM so the property getter does not clash with the isConsentRequired()
     * function of the same JVM signature. The same applies to consentStringVersion below.
     */
    @get:JvmName("isConsentRequiredProperty")
    val isConsentRequired: Boolean
        get() = isConsentRequired()

    @get:JvmName("getConsentStringVersionProperty")
    val consentStringVersion: ConsentStringVersion
        get() = getConsentStringVersion()

    /**
     * Returns UNKNOWN for a null consent or any consent that is not a ConsentImplementation.
     */
    fun getConsentForNetwork(network: AdNetwork): NonIABConsent {
        val consent = configuration.consent
        return if (consent is ConsentImplementation) {
            consent.getConsentForNetwork(network)
        } else {
            NonIABConsent.UNKNOWN
        }
    }

    fun getSimpleConsent(): NonIABConsent {
        val consent = configuration.consent
        return if (consent is SimpleConsent) {
            consent.nonIABConsent
        } else {
            NonIABConsent.UNKNOWN
        }
    }

    /**
     * Without a ConsentImplementation, including a null consent, this returns true for the
     * advertising ID. The location check below uses the same default.
     */
    fun addApptrHasConsentForAdId(): Boolean {
        val consent = configuration.consent
        return if (consent is ConsentImplementation) {
            consent.addApptrHasConsentForAdId()
        } else {
            true
        }
    }

    fun addApptrHasConsentForLocation(): Boolean {
        val consent = configuration.consent
        return if (consent is ConsentImplementation) {
            consent.addApptrHasConsentForLocation()
        } else {
            true
        }
    }

    fun getConsentString(): String? {
        val consent = configuration.consent
        return if (consent is ConsentImplementation) {
            consent.consentString
        } else {
            null
        }
    }

    /**
     * A ConsentImplementation that reports no version is mapped to CONSENT_VERSION_UNKNOWN, so
     * callers never receive null.
     */
    fun getConsentStringVersion(): ConsentStringVersion {
        val consent = configuration.consent
        return if (consent is ConsentImplementation) {
            consent.consentStringVersion ?: ConsentStringVersion.CONSENT_VERSION_UNKNOWN
        } else {
            ConsentStringVersion.CONSENT_VERSION_UNKNOWN
        }
    }
}
