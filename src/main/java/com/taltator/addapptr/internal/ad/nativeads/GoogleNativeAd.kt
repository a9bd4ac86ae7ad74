/*
 * Adapts Google Mobile Ads native ads to the NativeAd base. load strips a prefix from the ad id
 * and builds an AdLoader whose listeners report failure, clicks and success back through the
 * base's notify methods. It then hands the loader to a subclass, which builds the request and
 * starts loading. When an ad arrives, its text, image and rating fields are copied into assets and
 * the ad is kept, which makes isReady true. attachToLayout binds that kept ad to a NativeAdView,
 * so it has an effect only after a successful load. unloadInternal destroys both the ad and the
 * bound view and clears them.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

abstract class GoogleNativeAd : NativeAd() {
    /**
     * Set only by the loaded listener and cleared in unloadInternal; whether it is present alone
     * decides isReady.
     */
    private var nativeAd: com.google.android.gms.ads.nativead.NativeAd? = null
    /**
     * Remembered from attachToLayout so that unloadInternal can destroy the view as well.
     */
    private var nativeAdView: NativeAdView? = null

    override val isReady: Boolean get() {
        return nativeAd != null
    }

    override val isExpired: Boolean get() {
        return false
    }

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        var newAdId = adId
        // Both case variants of the 7-character prefix are removed, e.g. "Native:abc" becomes
        // "abc"; any other id is passed on unchanged.
        if (adId.startsWith("Native:") || adId.startsWith("native:")) {
            newAdId = adId.substring(7)
        }
        val adLoaderBuilder = AdLoader.Builder(activity, newAdId)
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    notifyListenerThatAdFailedToLoad(loadAdError.message)
                }

                // Opening the ad counts as a click, and the listener is first told to pause.
                override fun onAdOpened() {
                    super.onAdOpened()
                    notifyListenerPauseForAd()
                    notifyListenerThatAdWasClicked()
                }
            })
        // Copied into a local so the non-null smart cast holds for the call below.
        val adChoicesIconPosition = adChoicesIconPosition
        if (adChoicesIconPosition != null) {
            adLoaderBuilder.withNativeAdOptions(createNativeAdOptions(adChoicesIconPosition))
        }
        adLoaderBuilder.forNativeAd(createOnNativeAdLoadedListener())
        val adLoader = adLoaderBuilder.build()
        // The subclass receives the base's targeting information and must start the loader itself;
        // true only means the load was set up, and the outcome arrives later through the
        // listeners.
        prepareRequestAndPerformLoad(targetingInformation, adLoader)
        return true
    }

    protected abstract fun prepareRequestAndPerformLoad(
        targetingInformation: TargetingInformation?,
        adLoader: AdLoader,
    )

    /**
     * Null values are skipped, so an absent field leaves its asset unset rather than storing text
     * for it.
     */
    private fun trySetTextAsset(assetName: String, value: CharSequence?) {
        if (value != null) {
            setAsset(assetName, value.toString())
        }
    }

    override fun attachToLayout(
        layout: ViewGroup,
        mainImageView: View?,
        iconView: View?,
        ctaView: View?,
    ) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        // The layout must itself be a NativeAdView; otherwise only a warning is logged and nothing
        // is bound.
        if (layout is NativeAdView) {
            this.nativeAdView = layout
            val nativeAd = nativeAd
            if (nativeAd != null) {
                layout.setNativeAd(nativeAd)
            } else {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(this, "Cannot attach ad to layout - loaded ad type mismatch!")
                }
            }
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Cannot attach ad to layout - provided layout is not an instance of NativeAdView!")
            }
        }
    }

    override val brandingLogo: View? get() {
        return null
    }

    override fun unloadInternal() {
        super.unloadInternal()
        // Both objects are destroyed before being cleared, so a later isReady or attach sees no
        // ad.
        nativeAd?.destroy()
        nativeAd = null
        nativeAdView?.destroy()
        nativeAdView = null
    }

    private fun createOnNativeAdLoadedListener(): com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener {
        return com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener { nativeAd ->
            trySetTextAsset("headline", nativeAd.headline)
            trySetTextAsset("description", nativeAd.body)
            trySetTextAsset("cta", nativeAd.callToAction)
            trySetTextAsset("advertiser", nativeAd.advertiser)
            if (nativeAd.icon?.uri != null) {
                setAsset("icon", nativeAd.icon.uri.toString())
            }
            // Only the first image is used, and only when it has a URI.
            if (nativeAd.images.isNotEmpty() && nativeAd.images[0]?.uri != null) {
                setAsset("main", nativeAd.images[0].uri.toString())
            }
            if (nativeAd.starRating != null) {
                // The star rating is reported against a maximum of 10.0, e.g. 4.5 becomes
                // NativeAdRating(4.5, 10.0).
                setRating(NativeAdRating(nativeAd.starRating!!.toDouble(), 10.0))
            }
            // Qualified with the class label because the lambda parameter shadows the field.
            this@GoogleNativeAd.nativeAd = nativeAd
            notifyListenerThatAdWasLoaded()
        }
    }

    private fun createNativeAdOptions(adChoicesIconPosition: AATKit.AdChoicesIconPosition): NativeAdOptions {
        // Maps the kit's position onto Google's placement constant; any other value falls back to
        // top right.
        val placement = when (adChoicesIconPosition) {
            AATKit.AdChoicesIconPosition.TOP_LEFT -> NativeAdOptions.ADCHOICES_TOP_LEFT
            AATKit.AdChoicesIconPosition.TOP_RIGHT -> NativeAdOptions.ADCHOICES_TOP_RIGHT
            AATKit.AdChoicesIconPosition.BOTTOM_LEFT -> NativeAdOptions.ADCHOICES_BOTTOM_LEFT
            AATKit.AdChoicesIconPosition.BOTTOM_RIGHT -> NativeAdOptions.ADCHOICES_BOTTOM_RIGHT
            else -> NativeAdOptions.ADCHOICES_TOP_RIGHT
        }
        return NativeAdOptions.Builder().setAdChoicesPlacement(placement).build()
    }
}
