/*
 * Builds an AdMob AdRequest for the GoogleNativeAd loader. It adds either consent extras or the
 * device location, then keywords and the content URL, and starts the load on the given AdLoader.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.TargetingInformation

class AdMobNativeAd : GoogleNativeAd() {

    override fun prepareRequestAndPerformLoad(targetingInformation: TargetingInformation?, loader: AdLoader) {
        val adRequestBuilder = AdRequest.Builder()
        adRequestBuilder.setRequestAgent("AddApptr")

        // The npa and rdp extras are added only when consent is required, the consent string is
        // not version 2, and AdMob consent is withheld. In every other case the device location,
        // if any, is set instead, so location is never sent alongside these extras.
        if (ConsentHelper.isConsentRequired() &&
                ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
                ConsentHelper.getConsentForNetwork(AdNetwork.ADMOB) == NonIABConsent.WITHHELD) {
            // Forward the privacy preferences to AdMob
            val bundle = Bundle()
            bundle.putString("npa", "1")
            bundle.putInt("rdp", 1)
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
        } else {
            LocationUtils.getLocation()?.also { adRequestBuilder.setLocation(it) }
        }

        // Targeting data
        targetingInformation?.also { targeting ->
            targeting.keywordTargetingMap?.also { keywordTargetingMap ->
                for (keywords in keywordTargetingMap.values) {
                    // Map keys are dropped and every keyword from every list is added flat, so
                    // {"a": ["x","y"]} adds x and y.
                    for (keyword in keywords) {
                        adRequestBuilder.addKeyword(keyword)
                    }
                }
            }

            targeting.contentTargetingUrl?.also {
                adRequestBuilder.setContentUrl(it)
            }
        }
        loader.loadAd(adRequestBuilder.build())
    }

}
