/*
 * Wraps a Huawei Ads BannerView. Load initialises HwAds, sets the global request options from the
 * consent state, then builds the view with a mapped size and starts loading it. The view's
 * AdListener relays failures, clicks and loads to the base notify methods. pause and resume
 * forward to the view, and unloadInternal destroys it.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View

import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.BannerAdSize
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.banner.BannerView
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.BannerAd

class HuaweiBanner : BannerAd() {
    private var huaweiBanner: BannerView? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        HwAds.init(activity)
        // If consent is required and a version 2 consent string exists, that string is passed and
        // personalized ads stay allowed (0). Otherwise, if consent is required and withheld for
        // this network, non-personalized ads are requested (1). In every other case, 0 is used.
        val requestOptions = if (ConsentHelper.isConsentRequired() &&
            ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2
        ) {
            HwAds.getRequestOptions()
                .toBuilder()
                .setConsent(ConsentHelper.getConsentString())
                .setNonPersonalizedAd(0)
                .build()
        } else if (ConsentHelper.isConsentRequired()
            && ConsentHelper.getConsentForNetwork(config.network) == NonIABConsent.WITHHELD
        ) {
            HwAds.getRequestOptions()
                .toBuilder()
                .setNonPersonalizedAd(1)
                .build()
        } else {
            HwAds.getRequestOptions()
                .toBuilder()
                .setNonPersonalizedAd(0)
                .build()
        }

        // The options are set on HwAds itself, before the view below starts its load.
        HwAds.setRequestOptions(requestOptions)

        huaweiBanner = BannerView(activity).apply {
            setAdId(adId)
            // For example, Banner320x53 maps to the 320x50 size. A null size or any other size
            // throws, and nothing inside load catches that exception.
            bannerAdSize = when (size) {
                BannerSize.Banner320x53 -> BannerAdSize.BANNER_SIZE_320_50
                BannerSize.Banner300x250 -> BannerAdSize.BANNER_SIZE_300_250
                BannerSize.Banner768x90 -> BannerAdSize.BANNER_SIZE_728_90
                BannerSize.Banner468x60 -> BannerAdSize.BANNER_SIZE_468_60
                BannerSize.Banner320x100 -> BannerAdSize.BANNER_SIZE_320_100
                else -> throw Exception("Unsupported size")
            }
            setAdListener(createAdListener())
            loadAd(AdParam.Builder().build())
        }

        return true
    }

    /**
     * The view is paused before the base pause. On resume, the order is reversed: the base resumes
     * first, then the view.
     */
    override fun pause() {
        huaweiBanner?.pause()
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        huaweiBanner?.resume()
    }

    override fun getBannerView(): View? = huaweiBanner

    override fun unloadInternal() {
        huaweiBanner?.destroy()
        huaweiBanner = null
    }

    private fun createAdListener(): AdListener = object : AdListener() {
        override fun onAdFailed(errorCode: Int) {
            super.onAdFailed(errorCode)
            // The numeric code is the only detail passed on, for example "error code 3".
            notifyListenerThatAdFailedToLoad("error code $errorCode")
        }

        override fun onAdClicked() {
            super.onAdClicked()
            // A click reports a pause for the ad before it reports the click.
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            notifyListenerThatAdWasLoaded()
        }
    }
}
