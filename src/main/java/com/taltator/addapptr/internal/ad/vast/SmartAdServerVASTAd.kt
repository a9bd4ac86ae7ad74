/*
 * Builds SmartAdServer VAST request parameters on top of VASTAd. load first turns any keyword
 * targeting into a 'tgt' string and then hands off to the base load. putSDKRequestParameters
 * decodes the colon-separated ad key, picks identifiers and location according to consent, and
 * adds that keyword string. putDefaultRequestParameters and putGeneralRequestParametersMap share
 * the 'ab' and 'out' keys, so whichever writes later decides their value.
 */
package com.taltator.addapptr.internal.ad.vast

import android.app.Activity
import android.location.Location
import android.text.TextUtils
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.ad.vast.SmartAdServerVASTRequestParameters
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.VASTAd
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

internal class SmartAdServerVASTAd : VASTAd() {
    /**
     * Targeting string built in load and read by putSDKRequestParameters; it stays null when no
     * keyword map was present, so 'tgt' is then omitted.
     */
    private var keywords: String? = null

    override fun load(activity: Activity, adId: String, optionalSize: BannerSize?): Boolean {
        val targetingInfo = targetingInformation
        // Conversion happens before super.load so keywords is ready when request parameters are
        // assembled.
        if (targetingInfo?.keywordTargetingMap != null) {
            keywords = convertTargetingInformationToString(targetingInfo)
        }
        return super.load(activity, adId, optionalSize)
    }

    /**
     * Convert TargetingInformation object into string accepted as argument in ad request
     * Format: <key>=<value> pairs joined by ';', numeric values placed after ';|'
     */
    private fun convertTargetingInformationToString(targetingInfo: TargetingInformation): String {
        // Values are split into two lists so all numeric pairs end up after the ';|' separator,
        // regardless of map order.
        val stringValues: MutableList<String> = ArrayList()
        val numericValues: MutableList<String> = ArrayList()
        targetingInfo.keywordTargetingMap!!.entries.forEach { entry ->
            val key = entry.key
            entry.value.forEach { value ->
                if (TextUtils.isDigitsOnly(value)) {
                    numericValues.add("$key=$value")
                } else {
                    stringValues.add("$key=$value")
                }
            }
        }
        // Without numeric values no trailing ';|' is appended, e.g. "a=x;b=y".
        return if (numericValues.isEmpty()) {
            TextUtils.join(";", stringValues)
        } else {
            TextUtils.join(";", stringValues) + ";|" + TextUtils.join(";", numericValues)
        }
    }

    override fun putSDKRequestParameters(requestParameters: MutableMap<String, String>, adId: String?) {
        // A null key fails here with IllegalArgumentException before any parameter is written.
        requireNotNull(adId) { "Error, the ad key is null!" }
        // The ad key must hold at least three colon-separated parts, e.g. "123:456:789" gives
        // fmtid 123, pgid 456, siteid 789; parts beyond the third are ignored.
        val adIds = adId.split(":".toRegex()).toTypedArray()
        if (adIds.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for SmartAdServer config")
            }
            throw IllegalArgumentException("not enough arguments in adId.")
        }
        requestParameters["fmtid"] = adIds[0]
        requestParameters["pgid"] = adIds[1]
        requestParameters["siteid"] = adIds[2]

        var location: Location? = null
        var advertisingId: String? = null

        // Only when consent is required, no consent string exists and this network's consent is
        // WITHHELD does the request use the zero UUID and skip location; every other case reads
        // both.
        if (ConsentHelper.isConsentRequired && ConsentHelper.getConsentString() == null &&
            ConsentHelper.getConsentForNetwork(AdNetwork.SMARTAD) === NonIABConsent.WITHHELD
        ) {

            // consent withheld for this network - use zero UUID
            advertisingId = AdvertisingIdHelper.getZeroUuid()
        } else {
            location = LocationUtils.getLocation()
            advertisingId = AdvertisingIdHelper.getAdvertisingIdString()
        }

        // uid is only added when an ID string was obtained.
        if (advertisingId != null) {
            requestParameters["uid"] = advertisingId
        }
        requestParameters["oc"] = "1"
        requestParameters["pb"] = "0"
        requestParameters["ps"] = "1"
        requestParameters["tmstp"] = getRandomValue().toString()
        requestParameters["vcn"] = "s"
        requestParameters["visit"] = "M"

        // add keywords for targeting information
        keywords?.let {
            requestParameters["tgt"] = it
        }

        // gdpr is always set, to "1" or "0"; gdpr_consent is added only when a consent string
        // exists.
        if (ConsentHelper.isConsentRequired) {
            requestParameters["gdpr"] = "1"
            val consentString = ConsentHelper.getConsentString()
            consentString?.let {
                requestParameters["gdpr_consent"] = it
            }
        } else {
            requestParameters["gdpr"] = "0"
        }

        // Coordinates are sent only when location was read in the non-withheld branch and was
        // available.
        location?.let {
            requestParameters["latitude"] = it.latitude.toString()
            requestParameters["longitude"] = it.longitude.toString()
        }
    }

    override fun putDefaultRequestParameters(requestParameters: MutableMap<String, String>) {
        val context = activity.applicationContext
        requestParameters["appname"] = getApplicationName(context)
        requestParameters["buid"] = activity.applicationContext.packageName
        // Defaults "1" and "vast2" can be replaced by putGeneralRequestParametersMap.
        requestParameters["ab"] = "1"
        requestParameters["out"] = "vast2"
        requestParameters["vaf"] = "0"
    }

    override fun putGeneralRequestParametersMap(requestParameters: MutableMap<String, String>, generalRequestParams: VASTRequestParameters) {
        // A video type with no mapped value leaves the current 'ab' untouched.
        val abValue = SmartAdServerVASTRequestParameters.convertVideoTypeToParameterValue(generalRequestParams.videoType)
        abValue?.let {
            requestParameters["ab"] = it
        }
        generalRequestParams.VASTVersion?.let {
            // For example a VASTVersion of 3 yields out=vast3.
            requestParameters["out"] = "vast$it"
        }
    }

    /**
     * Ends in '?' so the query string can follow directly.
     */
    override val baseUrl: String
        get() = "https://diff.smartadserver.com/ac?"
}
