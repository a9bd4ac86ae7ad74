package com.taltator.addapptr.internal.ad.vast

import android.app.Activity
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.VASTAd
import com.taltator.addapptr.internal.module.AdvertisingIdHelper

internal class SpotXVASTAd : VASTAd() {
    public override lateinit var baseUrl: String

    /**
     * The key starts with the channel id, which is part of the request path: "85394&k=v" asks
     * channel 85394 with the extra pair k=v.
     */
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        val channelId = adId.substringBefore("&")
        if (channelId.isEmpty() || channelId.contains("=")) {
            notifyListenerThatAdFailedToLoad("No SpotX channel id in the ad key.")
            return false
        }
        baseUrl = "https://search.spotxchange.com/vast/2.00/$channelId?"
        return super.load(activity, adId, size)
    }

    override fun putDefaultRequestParameters(requestParameters: MutableMap<String, String>) {
        requestParameters["app[name]"] = getApplicationName(activity.applicationContext)
        requestParameters["app[bundle]"] = activity.applicationContext.packageName
    }

    override fun putSDKRequestParameters(requestParameters: MutableMap<String, String>, adId: String?) {
        requireNotNull(adId) { "Error, the ad key is null!" }
        requestParameters["cb"] = getRandomValue().toString()

        // The zero UUID is sent when consent is required, there is no IAB consent string, and
        // SpotX consent is withheld.
        val advertisingId = if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentString() == null &&
            ConsentHelper.getConsentForNetwork(AdNetwork.SPOTX) == NonIABConsent.WITHHELD
        ) {
            AdvertisingIdHelper.getZeroUuid()
        } else {
            AdvertisingIdHelper.getAdvertisingIdString()
        }
        advertisingId?.let {
            requestParameters["device[ifa]"] = it
        }
        requestParameters["device[lmt]"] = if (AdvertisingIdHelper.isLimitAdTrackingEnabled) "1" else "0"

        if (ConsentHelper.isConsentRequired()) {
            requestParameters["regs[gdpr]"] = "1"
            ConsentHelper.getConsentString()?.let {
                requestParameters["user[consent]"] = it
            }
        } else {
            requestParameters["regs[gdpr]"] = "0"
        }
    }

    /**
     * The VAST version is fixed by the request path, so the general parameters add nothing.
     */
    override fun putGeneralRequestParametersMap(
        requestParameters: MutableMap<String, String>,
        generalRequestParams: VASTRequestParameters
    ) {
    }
}
