/*
 * Loads a Facebook Audience Network native ad and exposes its texts as assets. `load` first checks
 * consent, strips an optional prefix from the placement id, and initializes the SDK if needed. It
 * then requests the ad with a listener. When the ad arrives, the listener copies headline, body,
 * call to action and advertiser into named assets before reporting the load. `attachToLayout`
 * registers the views for interaction, and `unloadInternal` unregisters and destroys the ad.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdListener
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.NativeAd

/*
adId structure: PlacementID, optionally prefixed with "Native:"
*/
class FacebookNativeAd : NativeAd() {
    /**
     * Written with its full name because this class's own supertype has the same simple name
     * `NativeAd`.
     */
    private var nativeAd: com.facebook.ads.NativeAd? = null

    /**
     * True only once the SDK reports the ad loaded. It is false before `load` and after unload.
     */
    override val isReady: Boolean
        get() = nativeAd?.isAdLoaded == true

    /**
     * This ad never reports itself as expired.
     */
    override val isExpired: Boolean
        get() = false

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // Withheld consent blocks loading only while consent is required at all.
        if (ConsentHelper.isConsentRequired()
            && ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK) == NonIABConsent.WITHHELD
        ) {
            // Fails before any SDK call is made, so nothing is requested without consent.
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Facebook ads will not load.")
            return false
        }
        // Strip the optional "Native:" prefix to get the placement id
        val placementId = if (adId.startsWith("Native:") || adId.startsWith("native:")) adId.substring(7) else adId

        // The SDK is initialized only the first time, and later loads skip it.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.buildInitSettings(activity).initialize()
        }
        // Returns true once the request is sent; the result arrives through the listener.
        val nativeAd = com.facebook.ads.NativeAd(activity, placementId)
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(createListener()).build())
        // The ad is stored so that `onAdLoaded`, `isReady` and `attachToLayout` can reach it.
        this.nativeAd = nativeAd
        return true
    }

    /**
     * The whole layout is registered for clicks; the main image and icon views are handed to the
     * SDK only when they are its MediaViews.
     */
    override fun attachToLayout(
        layout: ViewGroup,
        mainImageView: View?,
        iconView: View?,
        ctaView: View?,
    ) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        // A view that is not a `MediaView` is passed as null rather than failing.
        nativeAd?.registerViewForInteraction(layout, mainImageView as? MediaView, iconView as? MediaView)
    }

    override val brandingLogo: View?
        get() = null

    override fun unloadInternal() {
        super.unloadInternal()
        // Views are unregistered before the ad is destroyed, and `super.unloadInternal()` runs
        // first.
        nativeAd?.unregisterView()
        nativeAd?.destroy()
        nativeAd = null
    }

    private fun createListener(): NativeAdListener = object : NativeAdListener {
        override fun onAdLoaded(ad: Ad) {
            // Once the ad has been unloaded, the field is null, so a late callback sets no assets
            // and reports nothing.
            val nativeAd = nativeAd ?: return
            trySetTextAsset("headline", nativeAd.adHeadline)
            trySetTextAsset("description", nativeAd.adBodyText)
            trySetTextAsset("cta", nativeAd.adCallToAction)
            trySetTextAsset("advertiser", nativeAd.advertiserName)
            // Assets are set before the loaded notification, so listeners can read them right
            // away.
            notifyListenerThatAdWasLoaded()
        }

        override fun onError(ad: Ad, adError: AdError) {
            notifyListenerThatAdFailedToLoad(adError.errorMessage)
        }

        override fun onAdClicked(ad: Ad) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        // Impression and media download callbacks trigger no notification.
        override fun onLoggingImpression(ad: Ad) {}

        override fun onMediaDownloaded(ad: Ad) {}
    }

    /**
     * Missing texts are skipped, so an ad without an advertiser name has no "advertiser" asset.
     */
    private fun trySetTextAsset(assetName: String, value: String?) {
        if (value != null) {
            setAsset(assetName, value)
        }
    }
}
