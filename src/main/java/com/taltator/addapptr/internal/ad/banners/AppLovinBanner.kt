/*
 * Wraps an AppLovin banner view behind the shared `BannerAd` interface. `load` parses the ad id
 * into an SDK key and an optional zone, and maps the requested size to an AppLovin size. It then
 * builds the view with load and click listeners and starts the request. The SDK's callbacks are
 * turned into the base class's loaded, failed and clicked notifications. `getBannerView` hands out
 * the view kept from `load` until `unloadInternal` destroys it.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd

class AppLovinBanner : BannerAd() {
    private var adView: AppLovinAdView? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        // The ad id is "sdkKey" or "sdkKey:zoneId", optionally prefixed with "Banner:". For
        // example, "Banner:key:zone1" sets both and "key" has no zone. Parts after the zone are
        // ignored.
        val key = if (adId.startsWith("Banner:", ignoreCase = true)) adId.substring(7) else adId
        // Splitting on ":" leaves the whole key as `parts[0]` when there is no colon, so
        // `getOrNull(1)` yields null and the zone-less constructor is used.
        val parts = key.split(":")
        val sdkKey = parts[0]
        val zoneId = parts.getOrNull(1)

        // Only these three sizes map. Null or any other `BannerSize` reports "unsupported size"
        // and returns false before any SDK object is created.
        val adSize = when (size) {
            BannerSize.Banner320x53 -> AppLovinAdSize.BANNER
            BannerSize.Banner768x90 -> AppLovinAdSize.LEADER
            BannerSize.Banner300x250 -> AppLovinAdSize.MREC
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }

        // The SDK instance is looked up by the SDK key parsed above, with settings built from the
        // activity.
        val appLovinSdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkSettings(activity), activity)
        // A zone id picks the zone-specific view constructor. Without one, the view is tied only
        // to the SDK and size.
        val adView = if (zoneId != null) {
            AppLovinAdView(appLovinSdk, adSize, zoneId, activity)
        } else {
            AppLovinAdView(appLovinSdk, adSize, activity)
        }
        adView.setAdLoadListener(createAdLoadListener())
        adView.setAdClickListener(createAdClickListener())
        // The result arrives later through the load listener.
        adView.loadNextAd()
        // The field is set only after the request starts, so `getBannerView` returns null for a
        // load that failed on size.
        this.adView = adView
        return true
    }

    override fun getBannerView(): View? = adView

    override fun unloadInternal() {
        // Destroying and clearing the field makes `getBannerView` return null after unload.
        adView?.destroy()
        adView = null
    }

    private fun createAdLoadListener(): AppLovinAdLoadListener {
        return object : AppLovinAdLoadListener {
            override fun adReceived(appLovinAd: AppLovinAd) {
                notifyListenerThatAdWasLoaded()
            }

            override fun failedToReceiveAd(errorCode: Int) {
                notifyListenerThatAdFailedToLoad("error code $errorCode")
            }
        }
    }

    private fun createAdClickListener(): AppLovinAdClickListener {
        // The pause notification is sent before the click notification, the same order used by the
        // other banners here.
        return AppLovinAdClickListener {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }
}
