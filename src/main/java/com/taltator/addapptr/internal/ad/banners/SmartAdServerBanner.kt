/*
 * Loads a Smart AdServer banner either directly or through header bidding, and works out a pixel
 * size from the returned ad when multiple sizes are requested. load builds an ad placement from
 * the helper's site, page, format and target values, then creates the SASBannerView with its
 * listener. On the bidding path, a SASBiddingManager runs first; its listener records the CPM
 * price and loads the winning response into the same view. Otherwise the placement is loaded
 * directly. When the banner listener reports a loaded ad, it computes a custom size if multiple
 * sizes were requested, then sends the loaded notification.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.content.res.Configuration
import android.util.DisplayMetrics
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmartAdServerHelper
import com.smartadserver.android.coresdk.util.SCSConfiguration
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse
import com.smartadserver.android.library.headerbidding.SASBiddingFormatType
import com.smartadserver.android.library.headerbidding.SASBiddingManager
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.ui.SASBannerView

internal class SmartAdServerBanner : BannerAd() {
    /**
     * Holds the CPM from a bidding response. It stays 0.0 on the direct path or when no bid
     * arrives.
     */
    private var price = 0.0

    private var bannerView: SASBannerView? = null
    /**
     * Read in onBannerAdLoaded to decide whether customSize is computed.
     */
    private var usesMultipleSizes = false
    /**
     * Null until a multiple-sizes ad loads. It then holds the pixel width and height worked out in
     * onBannerAdLoaded.
     */
    private var customSize: CustomSize? = null

    override fun getCustomSize() = customSize

    override fun getBannerView() = bannerView

    override fun getPrice(): Double = price

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        try {
            val arguments = SmartAdServerHelper.initAndPrepareSmartAdServerArguments(
                activity,
                adId,
                targetingInformation
            )

            if (size === BannerSize.MultipleSizes) {
                usesMultipleSizes = true
            }

            val adPlacement = SASAdPlacement(
                arguments.siteId,
                arguments.pageId,
                arguments.formatId,
                arguments.target
            )
            bannerView = SASBannerView(activity)
            // The listener must be in place before either load path starts, because both paths end
            // in this view's loadAd and its callbacks.
            bannerView?.setBannerListener(createListener())

            // With the RTA rule, the bid request runs first and the view loads only the returned
            // response. Otherwise the placement is loaded at once, with no price.
            if (config.isRtaRule) {
                    SASBiddingManager(
                    activity,
                    adPlacement,
                    SASBiddingFormatType.BANNER,
                    "USD",
                    createSasBiddingManagerListener()
                ).load()
            } else {
                bannerView?.loadAd(adPlacement)
            }

        } catch (e: SmartAdServerHelper.SmartAdServerKeyException) {
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        } catch (e: SCSConfiguration.ConfigurationException) {
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        }
        // true only means the request was started. The outcome arrives later through the
        // listeners.
        return true
    }

    private fun createSasBiddingManagerListener() = object : SASBiddingManager.SASBiddingManagerListener {
        override fun onBiddingManagerAdLoaded(sasBiddingAdResponse: SASBiddingAdResponse) {
            // The price is stored before loadAd, so it is already set when the banner listener
            // reports the ad as loaded.
            price = sasBiddingAdResponse.biddingAdPrice.cpm
            bannerView?.loadAd(sasBiddingAdResponse)
        }

        override fun onBiddingManagerAdFailedToLoad(e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
        }
    }

    private fun createListener() = object : SASBannerView.BannerListener {
        override fun onBannerAdLoaded(sasBannerView: SASBannerView, adElement: SASAdElement) {
            if (usesMultipleSizes) {
                val metrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(metrics)

                var adWidth: Int
                var adHeight: Int
                val configuration = activity.resources.configuration
                // Portrait uses the portrait dimensions. Landscape falls back to them when either
                // landscape dimension is 0.
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    adWidth = adElement.portraitWidth
                    adHeight = adElement.portraitHeight
                } else {
                    adWidth = adElement.landscapeWidth
                    adHeight = adElement.landscapeHeight
                    if ((adHeight == 0) || (adWidth == 0)) {
                        adWidth = adElement.portraitWidth
                        adHeight = adElement.portraitHeight
                    }
                }

                // Converts dp to pixels with rounding. At density 2.0, a 320 by 50 ad becomes 640
                // by 100, since 320 * 2.0 + 0.5 = 640.5 truncates to 640.
                adWidth = (adWidth * metrics.density + 0.5).toInt()
                adHeight = (adHeight * metrics.density + 0.5).toInt()
                val screenWidth = metrics.widthPixels
                // too wide for the screen: shrink to screen width, keeping the aspect ratio
                if (adWidth > screenWidth) {
                    // Example: a 640 by 100 ad on a 600-pixel-wide screen gives 100 / 640 * 600 =
                    // 93.75, which rounds to 94, so the ad becomes 600 by 94.
                    adHeight = Math.round(adHeight.toDouble() / adWidth * screenWidth).toInt()
                    adWidth = screenWidth
                }
                customSize = CustomSize(adWidth, adHeight, true)
            }
            notifyListenerThatAdWasLoaded()
        }

        override fun onBannerAdFailedToLoad(sasBannerView: SASBannerView, e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
        }

        override fun onBannerAdClicked(sasBannerView: SASBannerView) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onBannerAdResized(sasBannerView: SASBannerView) {

        }

        override fun onBannerAdVideoEvent(sasBannerView: SASBannerView, eventIndex: Int) {

        }

        override fun onBannerAdExpanded(sasBannerView: SASBannerView) {

        }

        override fun onBannerAdCollapsed(sasBannerView: SASBannerView) {

        }

        override fun onBannerAdClosed(sasBannerView: SASBannerView) {

        }
    }

    public override fun unloadInternal() {
        // Releases the view through the SDK's onDestroy and drops the reference, so getBannerView
        // returns null afterwards.
        bannerView?.onDestroy()
        bannerView = null
    }
}
