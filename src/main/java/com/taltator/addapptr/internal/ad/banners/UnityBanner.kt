/*
 * Wraps a Unity Ads `BannerView` behind the shared `BannerAd` contract. `load` maps the requested
 * size and obtains a placement id through `UnityHelper`. It then creates the view, attaches a
 * listener and starts loading. The listener forwards loaded, clicked and failed events to the
 * `BannerAd` notify methods, and `unloadInternal` destroys the view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.UnityHelper
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

internal class UnityBanner : BannerAd() {

    /**
     * Null until `load` reaches the view creation step; `unloadInternal` destroys the view but
     * does not reset this field.
     */
    private var bannerView: BannerView? = null
    override fun getBannerView() = bannerView

    /**
     * Returns true once the load request has been issued, not when an ad has arrived; that arrives
     * later through `onBannerLoaded`. Returns false after reporting a failure for an unsupported
     * size or for any exception thrown during setup.
     */
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        try {
            val placementId = UnityHelper.initAndExtractPlacementId(adId, activity)
            val unityBannerSize = when (size) {
                // For example, `Banner320x53` is requested as a 320 by 50 Unity size and
                // `Banner768x90` as 728 by 90; any other value, including null, fails.
                BannerSize.Banner320x53 -> UnityBannerSize(320, 50)
                BannerSize.Banner768x90 -> UnityBannerSize(728, 90)
                else -> {
                    notifyListenerThatAdFailedToLoad("unsupported size")
                    return false
                }
            }

            bannerView = BannerView(activity, placementId, unityBannerSize).apply {
                // The listener is attached before `load()` so that the load result reaches the
                // notify methods.
                listener = createIListener()
                load()
            }
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        }
        return true
    }

    override fun unloadInternal() {
        bannerView?.destroy()
    }

    private fun createIListener(): BannerView.IListener {
        return object : BannerView.IListener {
            override fun onBannerLoaded(bannerView: BannerView) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onBannerClick(bannerView: BannerView) {
                // The pause notice is sent before the click notice.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onBannerFailedToLoad(
                bannerView: BannerView,
                bannerErrorInfo: BannerErrorInfo
            ) {
                notifyListenerThatAdFailedToLoad(bannerErrorInfo.errorMessage)
            }

            override fun onBannerLeftApplication(bannerView: BannerView) {}
        }
    }

}
