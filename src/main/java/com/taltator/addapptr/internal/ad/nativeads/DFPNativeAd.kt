/*
 * Loads Google Ad Manager native ads on top of GoogleNativeAd. load passes the key through
 * DFPHelper.addChildAccountIdToKey and then hands it to the parent. prepareRequestAndPerformLoad
 * builds an AdManagerAdRequest with either consent extras or a location, adds keyword targeting
 * and a content URL, and starts the supplied AdLoader.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.TargetingInformation

class DFPNativeAd : GoogleNativeAd() {

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        return super.load(activity, DFPHelper.addChildAccountIdToKey(adId), size)
    }

    override fun prepareRequestAndPerformLoad(targetingInformation: TargetingInformation?, loader: AdLoader) {
        val adRequestBuilder = AdManagerAdRequest.Builder()
                .setRequestAgent("AddApptr")
        // All three checks must hold: consent required, consent string not version 2, and DFP
        // consent WITHHELD; only then are the extras added and the location left out.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.consentStringVersion != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
            ConsentHelper.getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD) {
            val extras = Bundle()
            // The npa and rdp extras ask Google for non-personalized ads and restricted data
            // processing.
            extras.putString("npa", "1")
            extras.putInt("rdp", 1)
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        } else {
            // Location is added only when LocationUtils has one.
            LocationUtils.location?.also { adRequestBuilder.setLocation(it) }
        }
        targetingInformation?.keywordTargetingMap?.also { googleKeywordsTargetingMap ->
            googleKeywordsTargetingMap.iterator().forEach { entry ->
                val key = entry.key
                // One addCustomTargeting call per keyword, so {"sport": ["ball","run"]} makes two
                // calls under "sport".
                entry.value.forEach { keyword ->
                    adRequestBuilder.addCustomTargeting(key, keyword)
                }
            }
        }
        // The content URL is set only when targeting supplies one.
        targetingInformation?.contentTargetingUrl?.also {
            adRequestBuilder.setContentUrl(it)
        }
        val request = adRequestBuilder.build()
        loader.loadAd(request)
    }
}
