/*
 * Copies whether GDPR consent is required into the AppNexus settings, and skips this when the
 * consent string is version 2. Any Throwable from the AppNexus call is logged rather than
 * rethrown, so callers see no failure from it.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import com.appnexus.opensdk.ANGDPRSettings
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.Logger

internal object AppNexusHelper {

    fun reconfigureConsent(context: Context) {
        if (ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            try {
                ANGDPRSettings.setConsentRequired(context, ConsentHelper.isConsentRequired())
            } catch (t: Throwable) {
                Logger.e(ConsentHelper::class.java, "Exception when setting GDPR data for AppNexus: $t")
            }
        }
    }
}
