/*
 * Wraps a CMP and acts as its delegate. Calls from the app (showIfNeeded, editConsent, reload)
 * reach the CMP only after it reports successful initialization, and consent per network is
 * UNKNOWN until then. The CMP's callbacks go on to the app's ManagedConsentDelegate. On a consent
 * update the stored consent is read again and, once AATKit is initialized, the networks are
 * reconfigured before the delegate hears the new state.
 */
package com.taltator.addapptr

import android.app.Activity
import android.content.Context
import com.taltator.addapptr.consent.CMP
import com.taltator.addapptr.consent.CMPDelegate
import com.taltator.addapptr.internal.CMPImplementation
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation

/**
 * Consent collected by a CMP: it shows the CMP's dialog when needed and answers per network with
 * what the CMP stored.
 */
class ManagedConsent(cmp: CMP, activity: Activity, private val delegate: ManagedConsentDelegate) :
    ConsentImplementation(), CMPDelegate {

    enum class ManagedConsentState { OBTAINED, WITHHELD, CUSTOM, UNKNOWN }

    interface ManagedConsentDelegate {
        fun managedConsentNeedsUserInterface(managedConsent: ManagedConsent)
        fun managedConsentCMPFinished(state: ManagedConsentState)
        fun managedConsentCMPFailedToLoad(managedConsent: ManagedConsent, error: String)
        fun managedConsentCMPFailedToShow(managedConsent: ManagedConsent, error: String)
    }

    /**
     * A CMP that is not a CMPImplementation leaves this null; then every call here does nothing
     * and getConsentForNetwork answers UNKNOWN.
     */
    private val cmp: CMPImplementation? = cmp as? CMPImplementation
    /**
     * Only the application context is kept, not the activity passed to the constructor.
     */
    private val context: Context = activity.applicationContext

    init {
        this.cmp?.setDelegate(this)
    }

    fun showIfNeeded(activity: Activity) {
        if (cmp?.isSuccessfullyInitialized() == true) cmp.showIfNeeded(activity)
    }

    fun editConsent(activity: Activity) {
        if (cmp?.isSuccessfullyInitialized() == true) cmp.editConsent(activity)
    }

    fun reload(activity: Activity) {
        if (cmp?.isSuccessfullyInitialized() == true) cmp.reload(activity)
    }

    override fun getConsentForNetwork(network: AdNetwork): NonIABConsent =
        if (cmp?.isSuccessfullyInitialized() == true) cmp.getConsentForNetwork(network) else NonIABConsent.UNKNOWN

    override fun CMPNeedsUI() {
        delegate.managedConsentNeedsUserInterface(this)
    }

    override fun onCMPFailedToLoad(error: String) {
        delegate.managedConsentCMPFailedToLoad(this, error)
    }

    override fun onCMPFailedToShow(error: String) {
        delegate.managedConsentCMPFailedToShow(this, error)
    }

    override fun onConsentUpdated(state: ManagedConsentState) {
        // The CMP has stored new consent strings: read them again before the app hears of it.
        reconfigure(context)
        // Networks are only reconfigured when AATKit has been initialized; before that only this
        // consent's own state is refreshed.
        if (AATKit.isInitialized()) ConsentHelper.reconfigureNetworks(context)
        delegate.managedConsentCMPFinished(state)
    }
}
