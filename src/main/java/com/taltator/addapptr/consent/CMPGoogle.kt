/*
 * Drives the Google User Messaging Platform consent flow and reports outcomes to a CMPDelegate.
 * Construction reads the additional-partners list from shared preferences and starts
 * loadConsentInfo, which on success goes on to loadForm. Once a form is loaded and consent is
 * required, needsUI is set and the delegate is asked for UI. showIfNeeded or editConsent then
 * shows the form, after which the partner list is reread, a fresh form is loaded and a consent
 * state derived from the stored IAB TCF strings is reported. Callbacks that fire before a delegate
 * exists are parked in missedCallback and replayed by setDelegate.
 */
package com.taltator.addapptr.consent

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.ManagedConsent
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.CMPImplementation
import com.taltator.addapptr.internal.module.Logger

internal class CMPGoogle(activity: Activity) : CMPImplementation() {
    private var consentInformation: ConsentInformation? = null
    private var consentForm: ConsentForm? = null
    private var delegate: CMPDelegate? = null
    /**
     * Set when a loaded form finds consent REQUIRED and cleared as soon as the form is shown;
     * showIfNeeded acts only on this flag.
     */
    private var needsUI = false
    /**
     * Re-entry guards: while the matching request is pending, a second load request is dropped.
     */
    private var consentInfoLoading = false
    private var consentFormLoading = false
    /**
     * Partner ids parsed from the additional-consent string, kept as strings; null means no string
     * was stored, which readConsentForProviderId treats as withheld.
     */
    private var enabledAdditionalPartners: List<String>? = null
    /**
     * Holds at most one pending event, so a later undelivered event replaces an earlier one; its
     * text, if any, travels in the next field.
     */
    private var missedCallback: MissedCallback? = null
    private var missedCallbackErrorDescription: String? = null

    private enum class MissedCallback {
        FAILED_TO_LOAD, FAILED_TO_SHOW, NEEDS_UI, CONSENT_UPDATED
    }

    public override fun setDelegate(delegate: CMPDelegate) {
        this.delegate = delegate
        // Replays the parked event once a delegate arrives, then clears it so it fires only once.
        missedCallback?.let {
            handleMissedCallback(it)
            missedCallback = null
        }
    }

    private fun handleMissedCallback(missedCallback: MissedCallback) {
        when (missedCallback) {
            MissedCallback.FAILED_TO_LOAD -> delegate?.onCMPFailedToLoad(missedCallbackErrorDescription!!)
            MissedCallback.FAILED_TO_SHOW -> delegate?.onCMPFailedToShow(missedCallbackErrorDescription!!)
            MissedCallback.NEEDS_UI -> delegate?.CMPNeedsUI()
            // The parked event carries no state, so a replayed consent update is always reported
            // as UNKNOWN.
            MissedCallback.CONSENT_UPDATED -> delegate?.onConsentUpdated(ManagedConsent.ManagedConsentState.UNKNOWN)
        }
        missedCallbackErrorDescription = null
    }

    private fun loadConsentInfo(activity: Activity) {
        if (consentInfoLoading) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Consent info already loading, reload request ignored")
            }
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Loading consent info")
        }
        val parameters = ConsentRequestParameters.Builder().build()
        consentInfoLoading = true
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.requestConsentInfoUpdate(activity, parameters, {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Consent info update successful")
            }
            consentInfoLoading = false
            // The ConsentInformation is kept only when a form exists; reload uses its presence to
            // choose between reloading just the form and repeating the whole info request.
            if (consentInformation.isConsentFormAvailable) {
                this.consentInformation = consentInformation
                loadForm(activity)
            } else {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(this, "Consent form not available")
                }
                // The local copy lets Kotlin smart-cast the mutable property; with no delegate the
                // failure is parked instead.
                val delegate = delegate
                if (delegate != null) {
                    delegate.onCMPFailedToLoad("Consent form not available")
                } else {
                    missedCallback = MissedCallback.FAILED_TO_LOAD
                    missedCallbackErrorDescription = "Consent form not available"
                }
            }
        }) { formError ->
            consentInfoLoading = false
            val description = "Failed to update consent info: " + formError.message
            val delegate = delegate
            if (delegate != null) {
                delegate.onCMPFailedToLoad(description)
            } else {
                missedCallback = MissedCallback.FAILED_TO_LOAD
                missedCallbackErrorDescription = description
            }
        }
    }

    private fun loadForm(context: Context) {
        if (consentFormLoading) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Consent form already loading, reload request ignored")
            }
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Loading consent form")
        }
        consentFormLoading = true
        UserMessagingPlatform.loadConsentForm(context,
                { form ->
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(this, "Consent form loaded")
                    }
                    consentFormLoading = false
                    consentForm = form
                    // A form that loads while consent is not REQUIRED is only kept for a later
                    // editConsent call.
                    if (consentInformation?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                        needsUI = true
                        val delegate = delegate
                        if (delegate != null) {
                            delegate.CMPNeedsUI()
                        } else {
                            missedCallback = MissedCallback.NEEDS_UI
                        }
                    }
                }
        ) { formError ->
            consentFormLoading = false
            val description = "Failed to load consent form: " + formError.message
            val delegate = delegate
            if (delegate != null) {
                delegate.onCMPFailedToLoad(description)
            } else {
                missedCallback = MissedCallback.FAILED_TO_LOAD
                missedCallbackErrorDescription = description
            }
        }
    }

    override fun showIfNeeded(activity: Activity) {
        if (needsUI) {
            editConsent(activity)
        }
    }

    public override fun editConsent(activity: Activity) {
        if (consentForm != null) {
            // Cleared before showing, so showIfNeeded cannot open the same form twice.
            needsUI = false
            // The dismiss callback runs the same post-show steps whether or not formError is set.
            consentForm!!.show(activity) { formError ->
                updateMorePartnersData(activity)
                // A shown form is dropped and a new one is loaded, so the next editConsent has a
                // fresh form.
                consentForm = null
                loadForm(activity)
                if (delegate != null) {
                    // consent counts as custom only if both vendor and purpose strings contain at least one "1"
                    val vendorString = PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_VendorConsents", null)
                    val purposeString = PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_PurposeConsents", null)
                    // E.g. vendor "0100" with purpose "1000" gives CUSTOM, vendor "0000" gives
                    // WITHHELD, and a missing key gives UNKNOWN.
                    val consentState = if (vendorString != null && purposeString != null) {
                        if (vendorString.contains("1") && purposeString.contains("1"))
                            ManagedConsent.ManagedConsentState.CUSTOM
                        else
                            ManagedConsent.ManagedConsentState.WITHHELD
                    } else {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.e(
                                    this, """
     At least one of the required consent strings was not saved!
     vendor consents: ${vendorString}
     purpose consents:${purposeString}
     """.trimIndent()
                            )
                        }
                        ManagedConsent.ManagedConsentState.UNKNOWN
                    }
                    delegate!!.onConsentUpdated(consentState)
                } else {
                    // The computed state is not stored, so setDelegate later reports UNKNOWN for
                    // this event.
                    missedCallback = MissedCallback.CONSENT_UPDATED
                }
            }
        } else {
            // Reached when no form has loaded yet, or when the last one is still being replaced
            // after a show.
            val description = "Consent form not ready"
            val delegate = delegate
            if (delegate != null) {
                delegate.onCMPFailedToShow(description)
            } else {
                missedCallback = MissedCallback.FAILED_TO_SHOW
                missedCallbackErrorDescription = description
            }
        }
    }

    /**
     * Maps each supported network to a numeric id from the additional-consent list; a network
     * without a mapping is always WITHHELD.
     */
    public override fun getConsentForNetwork(network: AdNetwork): NonIABConsent =
        when (network) {
            AdNetwork.APPLOVIN, AdNetwork.APPLOVINMAX -> {
                readConsentForProviderId(1301)
            }
            AdNetwork.FACEBOOK -> {
                readConsentForProviderId(89)
            }
            AdNetwork.ADMOB, AdNetwork.DFP, AdNetwork.ADX, AdNetwork.DFPDIRECT -> {
                readConsentForProviderId(229)
            }
            AdNetwork.PUBNATIVE -> {
                readConsentForProviderId(2977)
            }
            AdNetwork.UNITYADS -> {
                readConsentForProviderId(3234)
            }
            AdNetwork.VUNGLE -> {
                readConsentForProviderId(2707)
            }
            else -> {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(this, "No mapping for network $network available, treating consent as withheld")
                }
                NonIABConsent.WITHHELD
            }
        }

    private fun updateMorePartnersData(context: Context) {
        val moreConsentsString = PreferenceManager.getDefaultSharedPreferences(context).getString(MORE_PARTNERS_STRING_KEY, null)
        // Reset first, so a missing string also clears a previously parsed list.
        enabledAdditionalPartners = null
        if (moreConsentsString != null) {
            // The greedy regex drops everything up to the last "~", and the rest is split on dots:
            // "1~10.20.30" becomes ["10", "20", "30"].
            val consentsWithoutVersion = moreConsentsString.replaceFirst(".*~".toRegex(), "")
            enabledAdditionalPartners = consentsWithoutVersion.split("\\.".toRegex())
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "No more partners string found")
            }
        }
    }

    private fun readConsentForProviderId(id: Int): NonIABConsent =
        enabledAdditionalPartners?.let {
            // Matches whole list elements against the id's decimal text, so id 89 does not match
            // "890".
            if (it.contains(id.toString())) {
                NonIABConsent.OBTAINED
            } else {
                NonIABConsent.WITHHELD
            }
        } ?: run {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this@CMPGoogle, "Enabled additional partners list is not available")
            }
            NonIABConsent.WITHHELD
        }

    public override fun reload(activity: Activity) {
        // consentInformation is non-null only after a successful info request found a form; until
        // then the flow restarts from loadConsentInfo.
        consentInformation?.let {
            // each load method ignores the request while a load is already in progress
            if (consentForm == null) {
                loadForm(activity)
            }
        } ?: run {
            loadConsentInfo(activity)
        }
    }

    init {
        // When checkRequiredClasses reports false, nothing is loaded and
        // onSuccessfulInitialization is skipped.
        if (checkRequiredClasses(
                        "com.google.android.ump.ConsentForm",
                        "com.google.android.ump.ConsentInformation",
                        "com.google.android.ump.ConsentRequestParameters",
                        "com.google.android.ump.FormError",
                        "com.google.android.ump.UserMessagingPlatform"
                )
        ) {
            // Partners are read before the first load, so getConsentForNetwork can answer from
            // consent stored in an earlier session.
            updateMorePartnersData(activity)
            loadConsentInfo(activity)
            onSuccessfulInitialization()
        }
    }

    companion object {
        private const val MORE_PARTNERS_STRING_KEY = "IABTCF_AddtlConsent"
    }
}
