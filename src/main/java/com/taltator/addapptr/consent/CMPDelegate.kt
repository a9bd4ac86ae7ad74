/*
 * Receives a consent manager's requests for UI, its load and show failures, and consent changes.
 */
package com.taltator.addapptr.consent

import com.taltator.addapptr.ManagedConsent

interface CMPDelegate {
    fun CMPNeedsUI()
    fun onCMPFailedToLoad(error: String)
    fun onCMPFailedToShow(error: String)
    fun onConsentUpdated(state: ManagedConsent.ManagedConsentState)
}
