/*
 * Loads a Facebook Audience Network banner: load refuses when GDPR consent is required and
 * withheld for Facebook, then strips an optional prefix from adId, maps the BannerSize to one of
 * three Facebook sizes, initializes the SDK if needed and starts loading an AdView. Load results
 * and clicks come back through the AdListener from createListener and are forwarded to the base
 * class's notify methods. unloadInternal destroys and clears the view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.BannerAd

/*
adId structure: PlacementID, optionally prefixed with "Banner:"
*/
class FacebookBanner : BannerAd() {

    private var adView: AdView? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        if (
            ConsentHelper.isConsentRequired()
            && ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK) == NonIABConsent.WITHHELD
        ) {
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Facebook ads will not load.")
            return false
        }
        // Strip the optional "Banner:" prefix to get the placement id
        val placementId = if (adId.startsWith("Banner:") || adId.startsWith("banner:")) adId.substring(7) else adId

        // Both 768x90 and 320x100 map to the 90-pixel-high banner, and null or any unlisted size
        // falls back to height 50.
        val adSize = when (size) {
            BannerSize.Banner768x90 -> AdSize.BANNER_HEIGHT_90
            BannerSize.Banner320x100 -> AdSize.BANNER_HEIGHT_90
            BannerSize.Banner300x250 -> AdSize.RECTANGLE_HEIGHT_250
            else -> AdSize.BANNER_HEIGHT_50
        }

        val context = activity
        if (!AudienceNetworkAds.isInitialized(context)) {
            // init Audience network
            AudienceNetworkAds
                .buildInitSettings(context)
                .initialize()
        }
        val adView = AdView(context, placementId, adSize)
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(createListener()).build())
        this.adView = adView

        // True means loading was started; the outcome arrives later through the listener.
        return true
    }

    override fun getBannerView(): View? = adView

    private fun createListener(): AdListener = object : AdListener {
        override fun onAdClicked(ad: Ad) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onLoggingImpression(ad: Ad) {}

        override fun onAdLoaded(ad: Ad) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onError(ad: Ad, adError: AdError) {
            notifyListenerThatAdFailedToLoad(adError.errorMessage)
        }
    }

    public override fun unloadInternal() {
        adView?.destroy()
        adView = null
    }
}
