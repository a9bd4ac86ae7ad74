/*
 * Loads an InMobi banner from an adId of colon-separated fields: the second is the account id and
 * the third is a numeric placement id. Before building the view, load checks the InMobiHelper
 * reload gate, parses the placement, initialises the SDK and may share the location, depending on
 * consent. The banner is built with auto refresh off, an optional content URL and a mapped size.
 * Its listener relays loads, failures, dismissal and clicks to the base class. unloadInternal
 * destroys the banner.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.InMobiHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

class InMobiBanner : BannerAd() {
    private var banner: com.inmobi.ads.InMobiBanner? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // For example, "x:123:456" splits into three parts: account "123" and placement "456". A
        // key with fewer than three parts fails the load.
        val params = adId.split(":".toRegex()).toTypedArray()
        if (params.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for InMobi config! Check your network key configuration.")
            }
            notifyListenerThatAdFailedToLoad("not enough arguments in adId")
            return false
        }
        val accountId = params[1]
        val placementIdString = params[2]
        // The gate is checked on the raw string before parsing, so a key that is not numeric still
        // passes through tryKey first.
        if (!InMobiHelper.tryKey(placementIdString)) {
            notifyListenerThatAdFailedToLoad("Delay between reloads for placementId: $placementIdString not reached.")
            return false
        }
        val placementId: Long
        try {
            // For example, "456" becomes 456L, while "45a" throws NumberFormatException and fails
            // the load.
            placementId = placementIdString.toLong()
        } catch (e: NumberFormatException) {
            notifyListenerThatAdFailedToLoad("Cannot parse placement ID for InMobi banner ad: " + e.message)
            return false
        }
        InMobiHelper.initInMobiSDK(activity, accountId)
        // The location is shared when consent is not required, when a version 2 consent string is
        // used, or when the non-IAB consent for InMobi is not withheld.
        if(!ConsentHelper.isConsentRequired() || ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 || ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) != NonIABConsent.WITHHELD) {
            LocationUtils.getLocation()?.let {
                InMobiSdk.setLocation(it)
            }
        }
        banner = com.inmobi.ads.InMobiBanner(activity, placementId).also { banner ->
            banner.setListener(createBannerListener())
            targetingInformation?.also {
                it.contentTargetingUrl?.let { contentUrl ->
                    banner.setContentUrl(contentUrl)
                }
            }
            // With auto refresh off, a new ad only comes from another load call.
            banner.setEnableAutoRefresh(false)
            // Banner768x90 maps to 728x90. Banner320x53, Banner320x100, null and any other
            // unlisted size fall back to 320x50.
            when (size) {
                BannerSize.Banner300x250 -> banner.setBannerSize(300, 250)
                BannerSize.Banner768x90 -> banner.setBannerSize(728, 90)
                BannerSize.Banner468x60 -> banner.setBannerSize(468, 60)
                else -> banner.setBannerSize(320, 50)
            }
            banner.load()
        }
        return true
    }

    private fun createBannerListener() = object : BannerAdEventListener() {
        override fun onAdLoadSucceeded(inMobiBanner: com.inmobi.ads.InMobiBanner, adMetaInfo: AdMetaInfo) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdLoadFailed(inMobiBanner: com.inmobi.ads.InMobiBanner, inMobiAdRequestStatus: InMobiAdRequestStatus) = notifyListenerThatAdFailedToLoad(inMobiAdRequestStatus.message)
        // Dismissal goes to the base class fallback notify method.
        override fun onAdDismissed(inMobiBanner: com.inmobi.ads.InMobiBanner) = fallbackNotifyListenerThatAdWasDismissed()
        override fun onAdClicked(inMobiBanner: com.inmobi.ads.InMobiBanner, params: Map<Any, Any>) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        // Leaving the app is handled like a click: it reports a pause and then a click.
        override fun onUserLeftApplication(inMobiBanner: com.inmobi.ads.InMobiBanner) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onAdDisplayed(inMobiBanner: com.inmobi.ads.InMobiBanner) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }

    override fun getBannerView(): View? = banner

    override fun unloadInternal() {
        banner?.destroy()
        banner = null
    }
}
