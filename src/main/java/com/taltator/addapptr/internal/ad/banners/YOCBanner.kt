/*
 * Loads a banner through the Visx SDK's `VisxAdManager`. `load` parses `adId` into an app code and
 * an ad spot id, maps the size and copies keyword targeting into a string map. It then builds a
 * manager with an `ActionTracker`. The manager and its ad container view are stored only when
 * `onAdResponseReceived` fires, and that callback also reports the ad as loaded. `pause` and
 * `resume` forward to the stored manager, and `unloadInternal` drops both references.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.Logger
import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import com.zendelia.visx.sdk.mraid.properties.EnhancedMraidProperties
import com.zendelia.visx.sdk.util.ad.AdSize

class YOCBanner : BannerAd() {

    private var bannerView: View? = null
    override fun getBannerView() = bannerView
    private var visxAdManagerForBanner: VisxAdManager? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // Supported adId formats:
        // - Banner:Appcode:AdSpotID or Understitial:Appcode:AdSpotID
        // - AppcodePart1:AppcodePart2:AdSpotID
        // - Prefix:AppcodePart1:AppcodePart2:AdSpotID
        val parts = adId.split(":")
        // For example, "A:B" splits into only two parts and is rejected.
        if (parts.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    this,
                    "not enough arguments for YOC config! Check your network key configuration."
                )
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.")
            return false
        }
        val appcode: String
        val adSpotId: String
        if (parts.size == 3) {
            // For example, "Banner:app:42" gives appcode "app" and adSpotId "42". "p1:p2:42" has
            // no known prefix, so it gives appcode "p1:p2" and adSpotId "42".
            appcode = if (parts[0] == "Banner" || parts[0] == "Understitial") parts[1] else parts[0] + ":" + parts[1]
            adSpotId = parts[2]
        } else {
            // With four or more parts the first part is dropped. For example, "X:p1:p2:42" gives
            // appcode "p1:p2" and adSpotId "42"; any parts after the fourth are ignored.
            appcode = parts[1] + ":" + parts[2]
            adSpotId = parts[3]
        }

        val adSize: AdSize
        when (size) {
            BannerSize.Banner320x53 -> adSize = AdSize.SMARTPHONE_320x50
            BannerSize.Banner300x250 -> adSize = AdSize.MEDIUM_RECTANGLE_300x250
            BannerSize.Banner768x90 -> adSize = AdSize.LEADERBOARD_728x90
            else -> {
                notifyListenerThatAdFailedToLoad("Unsupported ad size requested.")
                return false
            }
        }

        // The values for each keyword are joined with commas. For example, key "k" with values
        // ["a", "b"] becomes "a,b". The map is passed to the builder only if it is non-empty.
        val customTargetingMap: HashMap<String, String> = HashMap()
        getTargetingInformation()?.keywordTargetingMap?.forEach { (k, v) ->
            customTargetingMap[k] = TextUtils.join(",", v)
        }

        // The object returned by `build()` is not kept. The manager used by `pause` and `resume`
        // is the one handed to `onAdResponseReceived`.
        VisxAdManager.Builder().apply {
            context(getActivity())
            callback(createActionTracker())
            visxAdUnitID(adSpotId)
            adSize(adSize)
            isFixedSize(true)
            appDomain(appcode)
            if (customTargetingMap.isNotEmpty()) {
                customTargetParams(customTargetingMap)
            }
            build()
        }

        return true
    }

    /**
     * Only the references are cleared here; no call is made to the SDK.
     */
    public override fun unloadInternal() {
        visxAdManagerForBanner = null
        bannerView = null
    }

    /**
     * The manager is paused before the base class, and `resume` runs in the reverse order.
     */
    override fun pause() {
        visxAdManagerForBanner?.apply {
            pause()
        }
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        visxAdManagerForBanner?.apply {
            resume()
        }
    }

    private fun createActionTracker() : ActionTracker {
        return object : ActionTracker() {
            override fun onAdClicked() {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }
            /**
             * This is the only place that sets the manager and the view that `getBannerView`
             * returns.
             */
            override fun onAdResponseReceived(visxAdManager: VisxAdManager, response: String) {
                visxAdManagerForBanner = visxAdManager
                bannerView = visxAdManager.adContainer
                notifyListenerThatAdWasLoaded()
            }
            /**
             * `errorCode` and `isFinal` are not used; every call is reported as a load failure.
             */
            override fun onAdLoadingFailed(message: String?, errorCode: Int, isFinal: Boolean) = notifyListenerThatAdFailedToLoad(message)
            override fun onEffectChange(effect: String?) {}
            override fun onAdResized(
                mraidResizedWidth: Int,
                mraidResizedHeight: Int,
                mraidOffsetX: Int,
                mraidOffsetY: Int,
                mraidCloseButtonPosition: EnhancedMraidProperties.CloseButtonPosition?
            ) {}
            override fun onAdSizeChanged(width: Int, height: Int) {}
            override fun onResizedAdClosed() {}
            override fun onAdViewable() {}
            override fun onAdResumeApplication() {}
            override fun onVideoFinished() {}
            override fun onInterstitialWillBeClosed() {}
            override fun onInterstitialClosed() {}
            override fun onAdClosed() {}
            override fun onLandingPageOpened(inApp: Boolean) {}
            override fun onLandingPageClosed() {}
            override fun onAdLeftApplication() {}
            override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {}
            override fun onAdRequestStarted(visxAdManager: VisxAdManager) {}
            override fun onAdLoadingFinished(visxAdManager: VisxAdManager, response: String) {}
        }
    }
}
