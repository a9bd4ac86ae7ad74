/*
 * Adapts Huawei HMS native ads to the NativeAd base. load initializes HwAds and sets global
 * request options from the consent state. It then starts a NativeAdLoader whose listeners store
 * the loaded ad, copy its text fields and icon into assets, derive the ad type from whether it has
 * video, and report failures and clicks to the base. isReady and attachToLayout depend on the
 * stored ad, and unloadInternal destroys and clears it.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.RequestOptions
import com.huawei.hms.ads.nativead.NativeAdConfiguration
import com.huawei.hms.ads.nativead.NativeAdLoader
import com.huawei.hms.ads.nativead.NativeView
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.module.Logger

class HuaweiNativeAd : NativeAd() {
    private var huaweiNativeAd: com.huawei.hms.ads.nativead.NativeAd? = null
    /**
     * Starts as UNKNOWN, is reset on every load callback and is exposed as adType.
     */
    private var type = Type.UNKNOWN

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // Initialized on every load, before the request options are read from it.
        HwAds.init(activity)
        var requestOptions: RequestOptions
        // Three cases pick the personalization flag. With consent required and a version-2 consent
        // string, the string is passed on and the flag is 0. With consent required and this
        // network's non-IAB consent withheld, the flag is 1. In every other case it is 0.
        if (ConsentHelper.isConsentRequired()
            && ConsentHelper.getConsentStringVersion() === ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2
        ) {
            requestOptions = HwAds.getRequestOptions().toBuilder()
                .setConsent(ConsentHelper.getConsentString())
                .setNonPersonalizedAd(0)
                .build()
        } else if (ConsentHelper.isConsentRequired()
            && ConsentHelper.getConsentForNetwork(config.network) ===
            NonIABConsent.WITHHELD
        ) {
            requestOptions = HwAds.getRequestOptions().toBuilder()
                .setNonPersonalizedAd(1)
                .build()
        } else {
            requestOptions = HwAds.getRequestOptions().toBuilder()
                .setNonPersonalizedAd(0)
                .build()
        }
        // The options are set on HwAds globally rather than on this request, so they apply to
        // later Huawei requests until they are replaced.
        HwAds.setRequestOptions(requestOptions)
        val nativeAdConfiguration = NativeAdConfiguration.Builder().build()
        // The ad id is passed as given, with no prefix stripped.
        NativeAdLoader.Builder(activity, adId)
            .setNativeAdLoadedListener(createNativeAdLoadedListener())
            .setAdListener(createAdListener())
            .setNativeAdOptions(nativeAdConfiguration)
            .build()
            .loadAd(AdParam.Builder().build())
        // true only means the request was started; the results come through the listeners.
        return true
    }

    override fun unloadInternal() {
        super.unloadInternal()
        huaweiNativeAd?.destroy()
        huaweiNativeAd = null
    }

    override val isReady: Boolean get() {
        return huaweiNativeAd != null
    }

    override val adType: Type get() {
        return type
    }

    override val isExpired: Boolean get() {
        return false
    }

    override fun attachToLayout(
        layout: ViewGroup,
        mainImageView: View?,
        iconView: View?,
        ctaView: View?,
    ) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        // Any layout that is not a NativeView gets an error log. A NativeView receives the stored
        // ad, which is null before a load and after unload.
        val nativeView = layout as? NativeView
        if (nativeView != null) {
            nativeView.setNativeAd(huaweiNativeAd)
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Failed to attach Huawei Native Ad to layout. Passed views do not match Huawei requirements.")
            }
        }
    }

    override val brandingLogo: View? get() {
        return null
    }

    private fun createNativeAdLoadedListener(): com.huawei.hms.ads.nativead.NativeAd.NativeAdLoadedListener {
        return com.huawei.hms.ads.nativead.NativeAd.NativeAdLoadedListener { nativeAd ->
            huaweiNativeAd = nativeAd
            if (nativeAd != null) {
                trySetTextAsset("headline", nativeAd.title)
                trySetTextAsset("description", nativeAd.description)
                trySetTextAsset("cta", nativeAd.callToAction)
                trySetTextAsset("advertiser", nativeAd.adSource)
                val icon = nativeAd.icon
                if (icon != null) {
                    // The icon goes through the text helper as its URI string.
                    trySetTextAsset("icon", icon.uri.toString())
                }
            }
            // Each loaded ad sets the type anew, so a non-video ad after a video ad is UNKNOWN.
            if (nativeAd?.videoOperator?.hasVideo() == true) {
                type = Type.VIDEO
            } else {
                type = Type.UNKNOWN
            }
            notifyListenerThatAdWasLoaded()
        }
    }

    private fun createAdListener(): com.huawei.hms.ads.AdListener {
        return object : AdListener() {
            override fun onAdFailed(errorCode: Int) {
                // Only the numeric code is reported, e.g. code 3 gives the message "error code:
                // 3"; the listener is notified before super runs.
                notifyListenerThatAdFailedToLoad("error code: $errorCode")
                super.onAdFailed(errorCode)
            }

            override fun onAdClicked() {
                // A click first asks the listener to pause and then reports the click.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
                super.onAdClicked()
            }
        }
    }

    private fun trySetTextAsset(assetName: String, value: CharSequence?) {
        if (value != null) {
            setAsset(assetName, value.toString())
        }
    }
}
