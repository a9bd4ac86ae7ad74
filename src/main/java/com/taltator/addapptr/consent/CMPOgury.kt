/*
 * Connects Ogury's Choice Manager to the SDK's CMP delegate. `init` initializes Ogury only when
 * its classes are present, then `checkAnswer` decides whether the consent UI is needed. A need
 * found before `setDelegate` is held in `needsUIUndelivered` and delivered when a delegate
 * arrives. The shared `consentListener` turns ask and edit results into delegate updates and
 * refreshes `needsUI`, which `showIfNeeded` reads.
 */
package com.taltator.addapptr.consent

import android.app.Activity
import android.app.Application
import android.util.Log
import com.ogury.cm.OguryChoiceManager
import com.ogury.cm.OguryConsentListener
import com.ogury.core.OguryError
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.ManagedConsent
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.CMPImplementation
import com.taltator.addapptr.internal.module.Logger

/**
 * Consent through Ogury's Choice Manager for the app's asset key: it asks when no answer is
 * stored, and reports the answer to the delegate (or keeps the need for UI until one is set).
 */
internal class CMPOgury(application: Application, assetKey: String) : CMPImplementation() {
    private var delegate: CMPDelegate? = null
    /**
     * True while Ogury's stored answer is NO_ANSWER; only this flag lets `showIfNeeded` ask.
     */
    private var needsUI = false
    private var needsUIUndelivered = false

    private val consentListener = object : OguryConsentListener {
        override fun onComplete(answer: OguryChoiceManager.Answer) {
            // Updated before the delegate hears, so a `showIfNeeded` call made from inside the
            // delegate's callback already sees the new answer.
            needsUI = answer == OguryChoiceManager.Answer.NO_ANSWER
            delegate?.onConsentUpdated(
                when (answer) {
                    OguryChoiceManager.Answer.FULL_APPROVAL -> ManagedConsent.ManagedConsentState.OBTAINED
                    OguryChoiceManager.Answer.REFUSAL -> ManagedConsent.ManagedConsentState.WITHHELD
                    else -> ManagedConsent.ManagedConsentState.UNKNOWN
                }
            )
        }

        override fun onError(error: OguryError) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this@CMPOgury, "Ogury consent failed: ${error.message}")
            }
            delegate?.onCMPFailedToShow(error.message ?: "Ogury consent failed")
        }
    }

    override fun setDelegate(delegate: CMPDelegate) {
        this.delegate = delegate
        if (needsUIUndelivered) {
            needsUIUndelivered = false
            delegate.CMPNeedsUI()
        }
    }

    override fun getConsentForNetwork(network: AdNetwork): NonIABConsent {
        // Reads Ogury's stored answer on every call, so every network gets the same value; the
        // network argument is not consulted.
        return when (OguryChoiceManager.getAnswer()) {
            OguryChoiceManager.Answer.FULL_APPROVAL -> NonIABConsent.OBTAINED
            OguryChoiceManager.Answer.REFUSAL -> NonIABConsent.WITHHELD
            else -> NonIABConsent.UNKNOWN
        }
    }

    override fun showIfNeeded(activity: Activity) {
        if (needsUI) {
            OguryChoiceManager.ask(activity, consentListener)
        }
    }

    override fun editConsent(activity: Activity) {
        OguryChoiceManager.edit(activity, consentListener)
    }

    override fun reload(activity: Activity) {
        checkAnswer()
    }

    private fun checkAnswer() {
        needsUI = OguryChoiceManager.getAnswer() == OguryChoiceManager.Answer.NO_ANSWER
        if (needsUI) {
            // With no delegate yet, the need is remembered rather than lost. There is a single
            // flag, so repeated checks still deliver it once.
            delegate?.CMPNeedsUI() ?: run { needsUIUndelivered = true }
        }
    }

    init {
        // If either class is missing, Ogury is not initialized and `needsUI` stays false, so
        // `showIfNeeded` never asks.
        if (checkRequiredClasses("com.ogury.cm.OguryChoiceManager", "com.ogury.cm.OguryConsentListener")) {
            OguryChoiceManager.initialize(application, assetKey)
            onSuccessfulInitialization()
            checkAnswer()
        }
    }
}
