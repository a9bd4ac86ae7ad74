/*
 * Loads and shows a Rubicon interstitial. `load` checks that the ad id has publisher and app
 * parts, builds an `RFMAdRequest` with keyword targeting, and creates an `RFMInterstitialAd` with
 * a listener before requesting. The listener reports loading, failure, showing, clicks and
 * dismissal to the base class. `showInternal` shows the stored ad only once the SDK says it is
 * ready, and `unloadInternal` resets and drops it.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.rfm.sdk.RFMAdRequest
import com.rfm.sdk.RFMInterstitialAd
import com.rfm.sdk.RFMInterstitialAdListener
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.module.Logger

/**
 * Shows a Rubicon interstitial. The adId is "publisherId:appId".
 */
internal class RubiconFullscreen : FullscreenAd() {

    /**
     * Set when a request starts and cleared on unload. `showInternal` reads it.
     */
    private var interstitial: RFMInterstitialAd? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // Only the first two fields are used. "pub:app:x" uses "pub" and "app".
        val parts = adId.split(":")
        if (parts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Not enough arguments for Rubicon config! Check your network key configuration.")
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }

        val request = RFMAdRequest()
        request.setRFMParams(parts[0], parts[1])
        // Each keyword's values are joined with commas. Key "k" with ["a","b"] is sent as "k" ->
        // "a,b".
        targetingInformation?.keywordTargetingMap?.let { map ->
            request.setTargetingParams(map.mapValues { TextUtils.join(",", it.value) })
        }

        // The listener is set before `requestRFMAd`, so every callback of this request reaches it.
        interstitial = RFMInterstitialAd(activity).apply {
            setRFMInterstitialAdListener(createListener())
            requestRFMAd(request)
        }
        return true
    }

    override fun showInternal(): Boolean {
        val ad = interstitial
        // Returns false until onInterstitialAdLoaded has fired.
        return ad != null && ad.isAdReady && ad.show()
    }

    override fun unloadInternal() {
        // The ad is reset rather than destroyed, then dropped, so a later `showInternal` returns
        // false.
        interstitial?.reset()
        interstitial = null
    }

    private fun createListener() = object : RFMInterstitialAdListener {
        override fun onInterstitialAdLoaded(ad: RFMInterstitialAd) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onInterstitialAdFailed(ad: RFMInterstitialAd, reason: String) {
            notifyListenerThatAdFailedToLoad(reason)
        }

        // Showing sends the pause notification first, then the shown notification.
        override fun onInterstitialAdShown(ad: RFMInterstitialAd) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onInterstitialAdDismissed(ad: RFMInterstitialAd) {
            // Dismissal is reported through the base class's fallback notification.
            fallbackNotifyListenerThatAdWasDismissed()
        }

        override fun onInterstitialAdClicked(ad: RFMInterstitialAd) {
            notifyListenerThatAdWasClicked()
        }
    }
}
