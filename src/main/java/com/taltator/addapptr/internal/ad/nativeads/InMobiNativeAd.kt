/*
 * Loads an InMobi native ad, sets its texts, icon URL and rating as assets, and routes clicks to
 * the SDK. `load` checks the ad id, passes the placement through `InMobiHelper`'s reload check,
 * and initializes the SDK with the account id. It sets the location when consent permits, then
 * creates and loads an `InMobiNative` with its listener. The listener fills the assets and reports
 * the load, failure or click. `unloadInternal` destroys the ad.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiNative
import com.inmobi.ads.listeners.NativeAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.InMobiHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

class InMobiNativeAd : NativeAd() {
    /**
     * Set at the end of a successful `load` and cleared on unload. The click listener reads it at
     * click time.
     */
    private var nativeAd: InMobiNative? = null

    /**
     * True only when an ad exists and InMobi reports it ready.
     */
    override val isReady: Boolean
        get() = nativeAd?.isReady == true

    /**
     * This ad never reports itself as expired.
     */
    override val isExpired: Boolean
        get() = false

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // As for InMobi banners: field 1 is the account id and field 2 the placement id, so
        // "a:123:456" gives account "123" and placement 456.
        val params = adId.split(":").toTypedArray()
        // At least three fields are needed. Field 0 is not read here.
        if (params.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for InMobi config! Check your network key configuration.")
            }
            notifyListenerThatAdFailedToLoad("not enough arguments in adId")
            return false
        }
        val accountId = params[1]
        val placementIdString = params[2]
        // The `tryKey` check runs on the raw string, before it is parsed. A `false` result fails
        // the load with the reload-delay message.
        if (!InMobiHelper.tryKey(placementIdString)) {
            notifyListenerThatAdFailedToLoad("Delay between reloads for placementId: $placementIdString not reached.")
            return false
        }
        // A non-numeric placement such as "a:123:abc" fails here, and the parse error's message is
        // passed on.
        val placementId = try {
            placementIdString.toLong()
        } catch (e: NumberFormatException) {
            notifyListenerThatAdFailedToLoad("Cannot parse placement ID for InMobi native ad: " + e.message)
            return false
        }
        // The SDK is initialized with the account id before the location is set and the ad is
        // created.
        InMobiHelper.initInMobiSDK(activity, accountId)
        // Location is withheld only when consent is required, the consent string is not version 2,
        // and InMobi consent is WITHHELD.
        if (!ConsentHelper.isConsentRequired() || ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 || ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) != NonIABConsent.WITHHELD) {
            LocationUtils.getLocation()?.let {
                InMobiSdk.setLocation(it)
            }
        }
        // The listener is given to the constructor, so it is in place before `load()` starts the
        // request.
        nativeAd = InMobiNative(activity, placementId, createListener()).also {
            it.load()
        }
        return true
    }

    /**
     * InMobi leaves click handling to the app: a click on the layout or the call to action is
     * reported to the SDK, which opens the landing page and calls the listener back.
     */
    override fun attachToLayout(
        layout: ViewGroup,
        mainImageView: View?,
        iconView: View?,
        ctaView: View?,
    ) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        // The ad is looked up at click time, so clicks after unload do nothing. One listener
        // serves both the layout and the call to action.
        val clickListener = View.OnClickListener { nativeAd?.reportAdClickAndOpenLandingPage() }
        layout.setOnClickListener(clickListener)
        ctaView?.setOnClickListener(clickListener)
    }

    override val brandingLogo: View?
        get() = null

    override fun unloadInternal() {
        super.unloadInternal()
        nativeAd?.destroy()
        nativeAd = null
    }

    private fun createListener() = object : NativeAdEventListener() {
        override fun onAdLoadSucceeded(inMobiNative: InMobiNative, adMetaInfo: AdMetaInfo) {
            // Each asset is set only when InMobi provides it. The icon is stored as its URL.
            inMobiNative.adTitle?.let { setAsset("headline", it) }
            inMobiNative.adDescription?.let { setAsset("description", it) }
            inMobiNative.adCtaText?.let { setAsset("cta", it) }
            inMobiNative.adIconUrl?.let { setAsset("icon", it) }
            // A rating of 0 means none is given; otherwise it is out of 5.
            if (inMobiNative.adRating > 0) {
                // For example, a rating of 4 becomes a `NativeAdRating` of 4.0 out of 5.0.
                setRating(NativeAdRating(inMobiNative.adRating.toDouble(), 5.0))
            }
            // Assets and rating are set before the loaded notification.
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdLoadFailed(inMobiNative: InMobiNative, inMobiAdRequestStatus: InMobiAdRequestStatus) {
            // The request status's message becomes the failure reason.
            notifyListenerThatAdFailedToLoad(inMobiAdRequestStatus.message)
        }

        override fun onAdClicked(inMobiNative: InMobiNative) {
            notifyListenerPauseForAd()
            // The pause notification comes before the click notification.
            notifyListenerThatAdWasClicked()
        }
    }
}
