/*
 * Loads an AppLovin MAX banner from an adId shaped "sdkKey:adUnitId" and reports the outcome
 * through the BannerAd notify methods. load checks the id and the size, picks a MAX format, builds
 * a MaxAdView with its own listener, turns auto refresh off and starts the request. The view is
 * kept in adView; getBannerView returns it and unloadInternal destroys and clears it. Bad input
 * fails at once with false, while network failures arrive later through onAdLoadFailed.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.Logger

internal class AppLovinMaxBanner : BannerAd() {
    private var adView: MaxAdView? = null
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        // Parts after the second are ignored, so "abc:def:ghi" gives sdkKey "abc" and adUnitId
        // "def"; an id without a colon yields one part and fails below.
        val ids = adId.split(":")
        if (ids.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    AppLovinMaxBanner::class.java,
                    "Not enough arguments for AppLovinMax config! Check your network key configuration."
                )
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }

        val sdkKey = ids[0]
        val adUnitId = ids[1]

        // Only these three sizes map to a MAX format; any other size, null included, reports
        // failure and returns false before the SDK is touched.
        val adFormat = when (size) {
            BannerSize.Banner320x53 -> MaxAdFormat.BANNER
            BannerSize.Banner768x90 -> MaxAdFormat.LEADER
            BannerSize.Banner300x250 -> MaxAdFormat.MREC
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }

        val appLovinInstance = AppLovinSdk.getInstance(sdkKey, AppLovinSdkSettings(activity), activity)
        appLovinInstance.setMediationProvider("max")

        val adView = MaxAdView(adUnitId, adFormat, appLovinInstance, activity)
        adView.setListener(createMaxAdViewAdListener())
        // The extra parameter is set before stopAutoRefresh so the pause takes effect at once, and
        // both come before loadAd so this view requests a single ad.
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        adView.stopAutoRefresh()
        adView.loadAd()
        // getBannerView returns null until this assignment and again after unloadInternal.
        this.adView = adView
        return true
    }

    override fun getBannerView(): View? {
        return adView
    }

    override fun unloadInternal() {
        adView?.destroy()
        adView = null
    }

    /**
     * Only load, load failure and click reach the BannerAd listener; the other MAX events are
     * ignored. A click first signals a pause, then the click.
     */
    private fun createMaxAdViewAdListener() = object : MaxAdViewAdListener {
        override fun onAdLoaded(maxAd: MaxAd) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdClicked(maxAd: MaxAd) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onAdCollapsed(maxAd: MaxAd) {
            // no-op
        }

        override fun onAdDisplayFailed(maxAd: MaxAd, adError: MaxError) {
            // no-op
        }

        override fun onAdDisplayed(maxAd: MaxAd) {
            // no-op
        }

        override fun onAdExpanded(maxAd: MaxAd) {
            // no-op
        }

        override fun onAdHidden(maxAd: MaxAd) {
            // no-op
        }

        override fun onAdLoadFailed(adUnitId: String, maxError: MaxError?) {
            // MaxError is nullable here, so the reported message can be null.
            notifyListenerThatAdFailedToLoad(maxError?.message)
        }
    }
}
