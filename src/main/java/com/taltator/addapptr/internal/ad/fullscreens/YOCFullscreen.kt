/*
 * Loads and shows a full-screen interstitial through the VisxAdManager SDK. load splits the ad id
 * into an app domain and an ad unit, turns keyword targeting into custom parameters, and builds a
 * manager whose ActionTracker reports back. The manager is stored only when the tracker's
 * onAdLoadingFinished fires. showInternal and unloadInternal act on that stored manager, so they
 * do nothing until loading has finished.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.module.Logger
import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import com.zendelia.visx.sdk.mraid.properties.EnhancedMraidProperties
import com.zendelia.visx.sdk.util.ad.AdSize

class YOCFullscreen : FullscreenAd() {

    private var visxAdManagerForFullscreen: VisxAdManager? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        // Expected formats: "domain:port:adUnitId" or "prefix:domain:port:adUnitId"
        val args = adId.split(":").toTypedArray()
        // Fewer than three colon-separated parts is reported as a load failure and returns false,
        // and no request is built.
        if (args.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Not enough arguments for YOC config! Check your network key configuration.")
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.")
            return false
        }

        val appDomain: String
        val visxAdUnitID: String

        // Three parts, as in "host:8080:unit", give appDomain "host:8080" and unit "unit". With
        // four parts the leading one is skipped, and any parts past the fourth are ignored.
        if (args.size == 3) {
            appDomain = args[0] + ":" + args[1]
            visxAdUnitID = args[2]
        } else {
            appDomain = args[1] + ":" + args[2]
            visxAdUnitID = args[3]
        }

        val customTarget: MutableMap<String, String> = HashMap()
        // The local copy lets the null check below smart-cast it for the loop.
        val targetingInformation = targetingInformation
        if (targetingInformation?.keywordTargetingMap != null) {
            for ((key, list) in targetingInformation.keywordTargetingMap!!) {
                // Each key's keyword list becomes one comma-joined value, so key "k" with
                // ["a","b"] is sent as "a,b".
                val value = TextUtils.join(",", list!!)
                customTarget[key] = value
            }
        }

        // The built manager is discarded here; showInternal relies on the one handed to
        // onAdLoadingFinished.
        val visxAdManagerBuilder = VisxAdManager.Builder()
        visxAdManagerBuilder.context(activity)
            .callback(createActionTracker())
            .visxAdUnitID(visxAdUnitID)
            .adSize(AdSize.INTERSTITIAL_1x1)
            .appDomain(appDomain)
            .also { if (customTarget.isNotEmpty()) it.customTargetParams(customTarget) }
            .build()

        // True only means the request was configured; success or failure is reported later through
        // the tracker callbacks.
        return true
    }

    override fun showInternal(): Boolean {
        // run is inline, so the return inside exits showInternal with true, and with no loaded
        // manager the call falls through to false. The listener hears of the pause before the
        // shown event.
        visxAdManagerForFullscreen?.run {
            showModalInterstitial()
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }
        return false
    }

    protected override fun unloadInternal() {
        // Pauses and then stops the manager, but the field is left set.
        visxAdManagerForFullscreen?.run {
            pause()
            stop()
        }
    }

    private fun createActionTracker(): ActionTracker {
        return object : ActionTracker() {
            override fun onAdResponseReceived(adManager: VisxAdManager, response: String) {
                // actionTracker callback for checking the ad state, while it is loading
            }

            override fun onAdLoadingFinished(adManager: VisxAdManager, response: String) {
                // Storing the manager here is what lets showInternal show the ad.
                visxAdManagerForFullscreen = adManager
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdLoadingFailed(response: String?, errorReason: Int, success: Boolean) {
                // The response text, which may be null, is passed on as the failure reason;
                // errorReason and success are not used.
                notifyListenerThatAdFailedToLoad(response)
            }

            override fun onAdSizeChanged(width: Int, height: Int) {}
            override fun onEffectChange(type: String?) {}
            override fun onAdLoadingStarted(adManager: VisxAdManager) {}
            override fun onAdResized(x: Int, y: Int, width: Int, height: Int, closeButtonPosition: EnhancedMraidProperties.CloseButtonPosition?) {}
            override fun onLandingPageOpened(isNavigation: Boolean) {}
            override fun onLandingPageClosed() {}
            override fun onAdLeftApplication() {}
            override fun onAdResumeApplication() {}
            /**
             * Only clicks are forwarded to the listener; the other callbacks are left empty.
             */
            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }
            override fun onAdViewable() {}
            override fun onAdClosed() {}
            override fun onResizedAdClosed() {}
            override fun onAdRequestStarted(adManager: VisxAdManager) {}
            override fun onInterstitialClosed() {}
            override fun onInterstitialWillBeClosed() {}
            override fun onVideoFinished() {}
        }
    }
}
