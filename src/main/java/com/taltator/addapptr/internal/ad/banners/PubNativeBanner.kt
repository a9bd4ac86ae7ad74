/*
 * Loads a PubNative banner in one of three fixed sizes, each backed by its own SDK view class.
 * load uses the requested size to pick the view type, starts that view's request with a listener,
 * and records the size. The listener turns SDK callbacks into the base class's loaded, failed and
 * clicked notifications. getBannerView later uses the recorded size to return the matching view,
 * and unloadInternal destroys whichever views exist.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import net.pubnative.lite.sdk.views.PNAdView
import net.pubnative.lite.sdk.views.PNBannerAdView
import net.pubnative.lite.sdk.views.PNLeaderboardAdView
import net.pubnative.lite.sdk.views.PNMRectAdView

internal class PubNativeBanner : BannerAd() {
    /**
     * Set in load before any view is created. getBannerView switches on it, so a null or
     * unsupported size yields no view.
     */
    private var bannerSize: BannerSize? = null
    private var mBanner320x53: PNBannerAdView? = null
    private var mBanner300x250: PNMRectAdView? = null
    private var mBanner768x90: PNLeaderboardAdView? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        return try {
            // An exception here, or while a view is created or starts loading, is caught below,
            // reported as a load failure with its message, and makes load return false.
            val zoneId = PubNativeHelper.initAndExtractZoneId(activity.application, adId)
            bannerSize = size
            when (size) {
                BannerSize.Banner320x53 -> {
                    mBanner320x53 = PNBannerAdView(activity).apply {
                        load(zoneId, createPNAdViewListener())
                    }
                }
                BannerSize.Banner300x250 -> {
                    mBanner300x250 = PNMRectAdView(activity).apply {
                        load(zoneId, createPNAdViewListener())
                    }
                }
                BannerSize.Banner768x90 -> {
                    mBanner768x90 = PNLeaderboardAdView(activity).apply {
                        load(zoneId, createPNAdViewListener())
                    }
                }
                else -> {
                    notifyListenerThatAdFailedToLoad("unsupported size")
                    // This returns from load directly and skips the true at the end of the try.
                    // The failure has already been reported by then.
                    return false
                }
            }
            true
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            false
        }
    }

    override fun getBannerView(): View? {
        return when (bannerSize) {
            BannerSize.Banner320x53 -> mBanner320x53
            BannerSize.Banner300x250 -> mBanner300x250
            BannerSize.Banner768x90 -> mBanner768x90
            else -> null
        }
    }

    public override fun unloadInternal() {
        mBanner320x53?.destroy()
        mBanner300x250?.destroy()
        mBanner768x90?.destroy()
    }

    /**
     * Each view gets its own listener object. On a click, the pause notification is sent before
     * the click notification.
     */
    private fun createPNAdViewListener() = object : PNAdView.Listener {
        override fun onAdLoaded() {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdLoadFailed(throwable: Throwable) {
            notifyListenerThatAdFailedToLoad("error code: ${throwable.localizedMessage}")
        }

        override fun onAdImpression() {}

        override fun onAdClick() {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }
}
