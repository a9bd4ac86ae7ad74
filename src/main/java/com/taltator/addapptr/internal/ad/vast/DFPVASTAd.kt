package com.taltator.addapptr.internal.ad.vast

import android.app.Activity
import android.text.TextUtils
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.VASTAd
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.module.AdvertisingIdHelper

internal class DFPVASTAd : VASTAd() {

    override val baseUrl: String
        get() = "https://pubads.g.doubleclick.net/gampad/ads?"

    /**
     * The key starts with the ad unit path, which gets the child account id as for other DFP ads.
     * For example, "/1234/unit&sz=400x300" becomes "/1234,99/unit&sz=400x300".
     */
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        return super.load(activity, DFPHelper.addChildAccountIdToKey(adId), size)
    }

    override fun putDefaultRequestParameters(requestParameters: MutableMap<String, String>) {
        requestParameters["env"] = "vp"
        requestParameters["gdfp_req"] = "1"
        requestParameters["output"] = "vast"
        requestParameters["unviewed_position_start"] = "1"
        requestParameters["sz"] = "640x480"
        requestParameters["an"] = getApplicationName(activity.applicationContext)
        requestParameters["msid"] = activity.applicationContext.packageName
    }

    override fun putSDKRequestParameters(requestParameters: MutableMap<String, String>, adId: String?) {
        requireNotNull(adId) { "Error, the ad key is null!" }
        requestParameters["iu"] = adId
        requestParameters["correlator"] = getRandomValue().toString()

        // Non-personalised ads without the advertising id are asked for when consent is
        // required, there is no IAB consent string, and DFP consent is withheld.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentString() == null &&
            ConsentHelper.getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD
        ) {
            requestParameters["npa"] = "1"
        } else {
            AdvertisingIdHelper.getAdvertisingIdString()?.let {
                requestParameters["rdid"] = it
                requestParameters["idtype"] = "adid"
                requestParameters["is_lat"] = if (AdvertisingIdHelper.isLimitAdTrackingEnabled) "1" else "0"
            }
        }

        if (ConsentHelper.isConsentRequired()) {
            requestParameters["gdpr"] = "1"
            ConsentHelper.getConsentString()?.let {
                requestParameters["gdpr_consent"] = it
            }
        } else {
            requestParameters["gdpr"] = "0"
        }

        // Keywords go out as custom targeting, e.g. {a=[x, y], b=[z]} gives "a=x,y&b=z".
        targetingInformation?.keywordTargetingMap?.let { keywords ->
            if (keywords.isNotEmpty()) {
                requestParameters["cust_params"] =
                    TextUtils.join("&", keywords.map { (key, values) -> key + "=" + TextUtils.join(",", values) })
            }
        }
    }

    override fun putGeneralRequestParametersMap(
        requestParameters: MutableMap<String, String>,
        generalRequestParams: VASTRequestParameters
    ) {
        generalRequestParams.VASTVersion?.let {
            // A VASTVersion of 3 gives "xml_vast3".
            requestParameters["output"] = "xml_vast$it"
        }
    }
}
