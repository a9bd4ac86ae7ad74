/*
 * Holds runtime settings for consent, consent requirement and geolocation. Each new instance,
 * subclasses included, starts from the values of the most recently constructed one, kept in a
 * shared companion field.
 */
package com.taltator.addapptr

open class AATKitRuntimeConfiguration {

    var consent: AATKit.Consent? = null

    var isUseGeoLocation: Boolean = false

    var isConsentRequired: Boolean = true

    companion object {
        private var oldConfiguration: AATKitRuntimeConfiguration? = null
    }

    init {
        oldConfiguration?.let {
            isConsentRequired = it.isConsentRequired
            consent = it.consent
            isUseGeoLocation = it.isUseGeoLocation
        }
        // Records this instance so that the next one constructed copies from it.
        oldConfiguration = this
    }

    override fun toString(): String {
        return "AATKitRuntimeConfiguration{" +
                "consentRequired=" + isConsentRequired +
                ", consent=" + consent +
                ", useGeoLocation=" + isUseGeoLocation +
                '}'
    }
}
