/*
 * Loads a Google Ad Manager banner, including adaptive and multi-size formats. `load` turns the ad
 * id and size into a unit id and one or more ad sizes using the helper classes. It creates an
 * `AdManagerAdView` and loads a request built from consent, location and targeting data. The
 * view's listener reports load, failure and opening to the base class. For custom-sized banners it
 * also records the size actually served, which `getCustomSize` hands out. `pause`, `resume` and
 * `unloadInternal` forward the lifecycle to the view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleBannerHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.TargetingInformation

class DFPBanner : BannerAd() {
    private var adView: AdManagerAdView? = null
    /**
     * Set only in `onAdLoaded` for custom-size banners, and cleared on unload. Until then
     * `getCustomSize` returns null.
     */
    private var customSize: CustomSize? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // A null size is rejected before the argument helper runs, since that helper takes the
        // size.
        if (size == null) {
            notifyListenerThatAdFailedToLoad("size parameter is null")
            return false
        }
        // Ad Manager accepts a list of sizes, e.g. "/1234/unit:320x50:300x250" for a multi-size
        // banner.
        val arguments = try {
            // Any exception from the helpers, such as a malformed key, becomes a load failure
            // carrying the exception's message.
            GoogleBannerHelper.prepareGoogleBannerArguments(
                DFPHelper.addChildAccountIdToKey(adId), size, true, activity
            )
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        }
        // The Mobile Ads SDK is initialized on every load, before the view is created.
        MobileAds.initialize(activity)
        adView = AdManagerAdView(activity).apply {
            adUnitId = arguments.adUnitId
            val adSizesArray = arguments.adSizesArray
            // A sizes array means several sizes are allowed, so it is passed as varargs. Otherwise
            // the single size is used if one is present.
            if (adSizesArray != null) {
                setAdSizes(*adSizesArray)
            } else {
                arguments.adSize?.let { setAdSize(it) }
            }
            // `usesCustomSize` is captured in the listener, so the served size is recorded only
            // for banners whose size is not known up front.
            adListener = createAdListener(arguments.usesCustomSize)
            // Targeting information is read at load time from the base class.
            loadAd(getAdRequest(targetingInformation))
        }
        return true
    }

    override fun getBannerView(): View? = adView

    override fun getCustomSize(): CustomSize? = customSize

    /**
     * The view is paused before the base class pauses, and `resume` calls the base class first.
     * The view's calls therefore sit inside the base class's calls.
     */
    override fun pause() {
        adView?.pause()
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        adView?.resume()
    }

    override fun unloadInternal() {
        adView?.destroy()
        adView = null
        // Clearing `customSize` together with the view keeps a later load from reporting the
        // previous banner's size.
        customSize = null
    }

    private fun getAdRequest(targetingInformation: TargetingInformation?): AdManagerAdRequest {
        val builder = AdManagerAdRequest.Builder()
        // Every request carries the same request agent string.
        builder.setRequestAgent("AddApptr")
        // Non-personalized ads with restricted data processing, and no location, as for DFP
        // fullscreens.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentStringVersion() !=
            ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
            ConsentHelper.getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD
        ) {
            val extras = Bundle()
            extras.putString("npa", "1")
            extras.putInt("rdp", 1)
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        } else {
            // Location is added only in this branch, so it is never sent when the non-personalized
            // extras are set.
            LocationUtils.getLocation()?.let {
                builder.setLocation(it)
            }
        }
        // Each keyword is sent as custom targeting under its own key.
        targetingInformation?.keywordTargetingMap?.forEach { (key, values) ->
            values.forEach { builder.addCustomTargeting(key, it) }
        }
        // The content URL is added whenever targeting information has one, whatever the consent
        // state.
        targetingInformation?.contentTargetingUrl?.let {
            builder.setContentUrl(it)
        }
        return builder.build()
    }

    private fun createAdListener(usesCustomSize: Boolean): AdListener {
        return object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // For adaptive and multi-size banners the size is known only once loaded; it is
                // handed on in dp.
                if (usesCustomSize) {
                    // The size is read from the view field. If the view was unloaded before this
                    // callback, `customSize` stays null.
                    adView?.adSize?.let { customSize = CustomSize(it.width, it.height, false) }
                }
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                // The SDK error's message is passed on as the failure reason.
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }

            // Opening the ad is reported as a click, as for Google native ads.
            override fun onAdOpened() {
                super.onAdOpened()
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }
        }
    }
}
