/*
 * Abstract base for consent-management implementations: subclasses supply per-network consent, the
 * show, edit and reload flows and the delegate wiring, while the base keeps a success flag and a
 * classpath check. A subclass calls onSuccessfulInitialization to set the flag that
 * isSuccessfullyInitialized reports, and nothing here clears it.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.util.Log

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.consent.CMP
import com.taltator.addapptr.consent.CMPDelegate
import com.taltator.addapptr.internal.module.Logger

internal abstract class CMPImplementation : CMP {
    private var isSuccessfullyInitialized: Boolean = false

    internal abstract fun getConsentForNetwork(network: AdNetwork): NonIABConsent

    internal abstract fun showIfNeeded(activity: Activity)
    internal abstract fun editConsent(activity: Activity)
    internal abstract fun reload(activity: Activity)

    internal abstract fun setDelegate(delegate: CMPDelegate)

    internal fun isSuccessfullyInitialized(): Boolean {
        return isSuccessfullyInitialized
    }

    protected fun onSuccessfulInitialization() {
        isSuccessfullyInitialized = true
    }

    /**
     * Checks the names in order without initializing the classes. The first missing one is logged
     * and makes the method return false, and an empty argument list returns true.
     */
    protected fun checkRequiredClasses(vararg classNames: String): Boolean {
        classNames.forEach { className ->
            try {
                Class.forName(className, false, CMPImplementation::class.java.classLoader)
            } catch (error: ClassNotFoundException) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Class $className required by used CMP not found! CMP will not work.")
                }
                return false
            }
        }
        return true
    }
}
