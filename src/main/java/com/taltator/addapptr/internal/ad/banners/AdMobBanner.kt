/*
 * Loads an AdMob banner into an AdView. `load` checks the size, lets GoogleBannerHelper turn the
 * ad id and size into an ad unit and AdSize, then builds the request from consent, location and
 * targeting. The AdListener reports the result through Ad's notify methods, which pass on only the
 * first load result, and records the chosen size when a custom size was requested. `pause`,
 * `resume` and `unloadInternal` forward to the AdView.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleBannerHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.TargetingInformation

internal class AdMobBanner : BannerAd() {
    private var adView: AdView? = null
    private var customSize: CustomSize? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        // `super.load` runs first because it stores the activity and resets the once-only load
        // report that the early failures below rely on.
        super.load(activity, adId, size)
        // A banner size is required: null reports a failure and returns false without touching the
        // network.
        if (size == null) {
            notifyListenerThatAdFailedToLoad("size parameter is null")
            return false
        }
        // AdMob takes one size only, so a key with a list of sizes fails like any other key the
        // helper cannot read.
        val arguments = try {
            GoogleBannerHelper.prepareGoogleBannerArguments(adId, size, false, activity)
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        }
        MobileAds.initialize(activity)
        adView = AdView(activity).apply {
            adUnitId = arguments.adUnitId
            // When the helper gives no AdSize, none is set on the view.
            arguments.adSize?.let { setAdSize(it) }
            adListener = createAdListener(arguments.usesCustomSize)
            // The listener is assigned before `loadAd`, so no callback can arrive unheard.
            loadAd(getAdRequest(targetingInformation))
        }
        return true
    }

    override fun getBannerView(): View? = adView

    override fun getCustomSize(): CustomSize? = customSize

    override fun pause() {
        adView?.pause()
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        adView?.resume()
    }

    /**
     * `customSize` is cleared too, so a later load cannot report the old ad's size.
     */
    override fun unloadInternal() {
        adView?.destroy()
        adView = null
        customSize = null
    }

    private fun getAdRequest(targetingInformation: TargetingInformation?): AdRequest {
        val builder = AdRequest.Builder()
        builder.setRequestAgent("AddApptr")
        // Non-personalized ads with restricted data processing, and no location, as for AdMob
        // fullscreens.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentStringVersion() !=
            ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
            ConsentHelper.getConsentForNetwork(config.network) == NonIABConsent.WITHHELD
        ) {
            val extras = Bundle()
            extras.putString("npa", "1")
            extras.putInt("rdp", 1)
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        } else {
            LocationUtils.getLocation()?.let {
                builder.setLocation(it)
            }
        }
        // Only the map's values are used and keys are dropped. For example, {"sport": ["ball",
        // "goal"]} adds the keywords "ball" and "goal".
        targetingInformation?.keywordTargetingMap?.values?.forEach { keywords ->
            keywords.forEach { builder.addKeyword(it) }
        }
        targetingInformation?.contentTargetingUrl?.let {
            builder.setContentUrl(it)
        }
        return builder.build()
    }

    private fun createAdListener(usesCustomSize: Boolean): AdListener {
        return object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // Adaptive sizes are known only once loaded; they are handed on in dp.
                if (usesCustomSize) {
                    // The loaded view's size is recorded, flagged as not in pixels.
                    adView?.adSize?.let { customSize = CustomSize(it.width, it.height, false) }
                }
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }

            // Opening the ad is reported as a click, as for Google native ads.
            override fun onAdOpened() {
                super.onAdOpened()
                // The pause is reported before the click, so listeners hear that the app is
                // covered first.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }
        }
    }
}
