/*
 * Starts Vungle once per process for the appId of the first key, and reports each request's
 * placement id or failure reason through LoadListener. The return value only says whether the
 * request was accepted: false means onFailed has already run, while true on the first request
 * means the answer comes later from the init callback. Consent status is pushed to the SDK after
 * initialization succeeds and again on every later accepted request.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.Logger
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.Vungle.Consent
import com.vungle.warren.error.VungleException

object VungleHelper {
    /**
     * The first appId wins for the process unless its initialization fails. Keys with another
     * appId fail through the listener instead of throwing.
     */
    private var appId: String? = null
    /**
     * Set only by a successful init callback. Requests with the same appId that arrive between
     * starting init and that callback are rejected.
     */
    private var initialized = false
    fun makeRequest(activity: Activity, adId: String, listener: LoadListener): Boolean {
        // format: "appId:placementId"
        val elements = adId.split(Regex(":"))
        // "app1:rewarded" gives appId "app1" and placement "rewarded". Any parts after the second
        // are ignored.
        if (elements.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    VungleHelper::class.java,
                    "not enough arguments for Vungle config! Check your network key configuration."
                )
            }
            listener.onFailed("adId doesn't have two required parts")
            return false
        }
        if (appId != null && elements[0] != appId) {
            listener.onFailed("Vungle ad is already initialized with different appId.")
            return false
        } else if (appId == null) {
            appId = elements[0]
            Vungle.init(appId!!, activity.applicationContext, object : InitCallback {
                override fun onSuccess() {
                    initialized = true
                    // Only OBTAINED or WITHHELD consent changes the SDK status. Any other value
                    // leaves the status as it is, and nothing is sent when consent is not
                    // required.
                    if (ConsentHelper.isConsentRequired) {
                        if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == NonIABConsent.OBTAINED) {
                            Vungle.updateConsentStatus(Consent.OPTED_IN, "1.0.0")
                        } else if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == NonIABConsent.WITHHELD) {
                            Vungle.updateConsentStatus(Consent.OPTED_OUT, "1.0.0")
                        }
                    }
                    // Only the listener of the request that started initialization is answered
                    // here.
                    listener.onSucceeded(elements[1])
                }

                override fun onError(exception: VungleException) {
                    // The next request initializes again.
                    appId = null
                    val errorInfo = "Failed to initialize: " + exception.localizedMessage
                    listener.onFailed(errorInfo)
                }

                override fun onAutoCacheAdAvailable(placementRefId: String) {}
            })
        } else if (!initialized) {
            // The appId matches but init has not finished, so this request fails instead of
            // waiting.
            listener.onFailed("Vungle is still initializing.")
            return false
        } else {
            if (ConsentHelper.isConsentRequired) {
                if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == NonIABConsent.OBTAINED) {
                    Vungle.updateConsentStatus(Consent.OPTED_IN, "1.0.0")
                } else if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == NonIABConsent.WITHHELD) {
                    Vungle.updateConsentStatus(Consent.OPTED_OUT, "1.0.0")
                }
            }
            listener.onSucceeded(elements[1])
        }
        return true
    }

    /**
     * Receives the outcome of makeRequest. onFailed gets a readable reason text.
     */
    interface LoadListener {
        fun onSucceeded(placementId: String)
        fun onFailed(reason: String)
    }
}
