/*
 * Adapts Vungle banners to the `BannerAd` contract. `load` maps the size to an `AdConfig.AdSize`,
 * stores a `BannerAdConfig`, and asks `VungleHelper.makeRequest` for a placement. On success, a
 * banner the SDK already reports as playable is fetched at once through `setVungleBannerAd`;
 * otherwise `Banners.loadBanner` runs and the load callback fetches the banner later. The
 * callbacks read `placementReferenceId` and `bannerAdConfig` with `!!`, so both must be set before
 * they fire. Every callback ignores ids that differ from the stored placement.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.VungleHelper
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

class VungleBanner : BannerAd() {

    /**
     * Set in `onSucceeded` and compared case-sensitively against callback ids. After
     * `unloadInternal` it is null, so callbacks carrying a non-null id no longer match and are
     * ignored.
     */
    private var placementReferenceId: String? = null
    private var bannerView: com.vungle.warren.VungleBanner? = null
    override fun getBannerView() = bannerView
    private var bannerAdConfig: BannerAdConfig? = null

    /**
     * The boolean result is passed through unchanged from `makeRequest`; the load outcome itself
     * is reported later through the notify methods.
     */
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        val adSize = when (size) {
            // `Banner320x53` maps to `BANNER`, `Banner768x90` to `BANNER_LEADERBOARD` and
            // `Banner300x250` to `VUNGLE_MREC`; any other size, including null, fails before any
            // request is made.
            BannerSize.Banner320x53 -> AdConfig.AdSize.BANNER
            BannerSize.Banner768x90 -> AdConfig.AdSize.BANNER_LEADERBOARD
            BannerSize.Banner300x250 -> AdConfig.AdSize.VUNGLE_MREC
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }
        bannerAdConfig = BannerAdConfig().apply {
            this.adSize = adSize
        }

        return VungleHelper.makeRequest(activity, adId, object : VungleHelper.LoadListener {
            override fun onFailed(reason: String) {
                notifyListenerThatAdFailedToLoad(reason)
            }

            override fun onSucceeded(placementId: String) {
                // Stored before either branch runs, because both `setVungleBannerAd` and the load
                // callback read it.
                this@VungleBanner.placementReferenceId = placementId
                if (Banners.canPlayAd(
                        placementId,
                        bannerAdConfig!!.adSize
                    )
                ) {
                    setVungleBannerAd()
                } else {
                    Banners.loadBanner(
                        placementId,
                        bannerAdConfig!!, createLoadAdCallback()
                    )
                }
            }
        })

    }

    /**
     * Clears all shared state, so the id checks in any late callback fail and no further events
     * are forwarded.
     */
    override fun unloadInternal() {
        bannerView?.destroyAd()
        bannerView = null
        bannerAdConfig = null
        placementReferenceId = null
    }

    /**
     * Requires both `placementReferenceId` and `bannerAdConfig` to be set. A null result from
     * `getBanner` is reported as a load failure instead of a success.
     */
    private fun setVungleBannerAd() {
        bannerView = Banners.getBanner(
            placementReferenceId!!, bannerAdConfig!!,
            createPlayAdCallback()
        )
        if (bannerView != null) {
            notifyListenerThatAdWasLoaded()
        } else {
            notifyListenerThatAdFailedToLoad("Vungle banner is null")
        }
    }

    private fun createLoadAdCallback(): LoadAdCallback {
        return object : LoadAdCallback {
            override fun onAdLoad(id: String?) {
                // The banner is fetched only if the id matches and the SDK confirms it can be
                // played for the configured size.
                if (placementReferenceId.equals(id, false)) {
                    if (Banners.canPlayAd(
                            placementReferenceId!!,
                            bannerAdConfig!!.adSize
                        )
                    ) {
                        setVungleBannerAd()
                    }
                }
            }

            override fun onError(id: String?, exception: VungleException) {
                if (placementReferenceId.equals(id, false)) {
                    notifyListenerThatAdFailedToLoad(exception.localizedMessage)
                }
            }
        }
    }

    /**
     * Only clicks and errors are forwarded. Playback errors are reported as load failures, with
     * the message prefixed by "Failed to play: ".
     */
    private fun createPlayAdCallback(): PlayAdCallback {
        return object : PlayAdCallback {
            override fun onAdStart(id: String?) {}
            override fun onAdEnd(id: String?) {}
            override fun onAdEnd(id: String?, completed: Boolean, isCTAClicked: Boolean) {}
            override fun onAdClick(id: String?) {
                if (placementReferenceId.equals(id, false)) {
                    notifyListenerPauseForAd()
                    notifyListenerThatAdWasClicked()
                }
            }

            override fun onAdRewarded(id: String?) {}
            override fun onAdLeftApplication(id: String?) {}
            override fun creativeId(id: String?) {}
            override fun onAdViewed(id: String?) {}
            override fun onError(id: String?, exception: VungleException) {
                if (placementReferenceId.equals(id, false)) {
                    notifyListenerThatAdFailedToLoad("Failed to play: " + exception.localizedMessage)
                }
            }
        }
    }

}
