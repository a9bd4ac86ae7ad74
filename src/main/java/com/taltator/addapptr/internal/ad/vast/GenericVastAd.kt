/*
 * Loads a VAST ad from a full URL in the key. The part before "?" becomes baseUrl, and the query
 * string is handed on to the VASTAd load. The hooks that put default, general and SDK parameters
 * leave the map as it is. getParamsMap replaces placeholder values in the query with current
 * consent, app, device and time data.
 */
package com.taltator.addapptr.internal.ad.vast

import android.app.Activity
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.VASTAd
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.AdvertisingIdHelper

class GenericVastAd : VASTAd() {
    /**
     * Because this is lateinit, reading it before load has split a key throws
     * UninitializedPropertyAccessException.
     */
    public override lateinit var baseUrl: String

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        val splitted: Array<String> = adId.split("\\?".toRegex()).toTypedArray()
        return if (splitted.size > 1) {
            baseUrl = splitted[0]
            super.load(activity, splitted[1], size)
        } else {
            notifyListenerThatAdFailedToLoad("Failed to parse URL for Generic VAST ad.")
            false
        }
    }

    override fun putDefaultRequestParameters(paramsMap: MutableMap<String, String>) {}

    override fun putGeneralRequestParametersMap(
        paramsMap: MutableMap<String, String>,
        requestParams: VASTRequestParameters
    ) {
    }

    override fun putSDKRequestParameters(paramsMap: MutableMap<String, String>, adId: String?) {
    }

    override fun getParamsMap(queryString: String): HashMap<String, String> {
        val map: HashMap<String, String> = super.getParamsMap(queryString)
        // An explicit iterator is needed because some placeholders delete their entry. Removing
        // through the map while looping over it would throw ConcurrentModificationException.
        val iterator: MutableIterator<MutableMap.MutableEntry<String, String>> =
            map.entries.iterator()
        while (iterator.hasNext()) {
            val entry: MutableMap.MutableEntry<String, String> = iterator.next()
            // A value is replaced only when it equals a placeholder exactly. Other values, and
            // placeholders not listed here, are sent unchanged.
            when (entry.value) {
                "[consentRequiredString]" -> entry.setValue(ConsentHelper.isConsentRequired.toString())
                "[consentRequiredBool]" -> entry.setValue(if (ConsentHelper.isConsentRequired) "1" else "0")
                "[consentSimpleString]" -> when (ConsentHelper.getSimpleConsent()) {
                    // UNKNOWN simple consent drops the parameter. Any value besides the three
                    // named ones leaves the placeholder text in place.
                    NonIABConsent.UNKNOWN -> iterator.remove()
                    NonIABConsent.OBTAINED -> entry.setValue("true")
                    NonIABConsent.WITHHELD -> entry.setValue("false")
                    else -> {}
                }
                "[consentSimpleBool]" -> when (ConsentHelper.getSimpleConsent()) {
                    NonIABConsent.UNKNOWN -> iterator.remove()
                    NonIABConsent.OBTAINED -> entry.setValue("1")
                    NonIABConsent.WITHHELD -> entry.setValue("0")
                    else -> {}
                }
                "[consentDetailedString]" -> {
                    // Without a consent string the parameter is removed rather than sent empty.
                    val consentString: String? = ConsentHelper.getConsentString()
                    if (consentString != null) {
                        entry.setValue(consentString)
                    } else {
                        iterator.remove()
                    }
                }
                "[random]" -> entry.setValue(getRandomValue().toString())
                "[appName]" -> entry.setValue(getApplicationName(activity))
                "[appBundle]" -> entry.setValue(activity.applicationContext.packageName)
                "[userAgent]" -> {
                    val userAgentProperty: String? = System.getProperty("http.agent")
                    // If the system property is missing, the literal "[userAgent]" stays as the
                    // value.
                    userAgentProperty?.let { entry.setValue(it) }
                }
                "[timestamp]" -> entry.setValue(System.currentTimeMillis().toString())
                "[ip]" -> entry.setValue(AdRequestParams.IP)
                "[geoLat]" -> iterator.remove()
                "[geoLong]" -> iterator.remove()
                "[advertisingId]" -> entry.setValue(AdvertisingIdHelper.getZeroUuid())
                "[limitAdTrackingString]" -> entry.setValue(
                    AdvertisingIdHelper.isLimitAdTrackingEnabled.toString()
                )
                "[limitAdTrackingBool]" -> entry.setValue(if (AdvertisingIdHelper.isLimitAdTrackingEnabled) "1" else "0")
                else -> {}
            }
        }
        return map
    }
}
