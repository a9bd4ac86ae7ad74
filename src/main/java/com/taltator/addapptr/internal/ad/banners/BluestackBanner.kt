/*
 * Loads a Bluestack banner through an MNGAdsFactory from an adId shaped "apid:slot". load
 * initializes BluestackHelper with the apid, builds a placement path, attaches banner and click
 * listeners and requests the MNG size that matches the BannerSize. The banner view arrives later
 * in bannerDidLoad and is stored for getBannerView. Any exception thrown inside load is reported
 * as a failure with false, and unloadInternal releases the factory and drops both references.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.mngads.MNGAdsFactory
import com.mngads.listener.MNGBannerListener
import com.mngads.listener.MNGClickListener
import com.mngads.util.MNGAdSize
import com.mngads.util.MNGFrame

internal class BluestackBanner : BannerAd() {
    private var bluestackBannerAdsFactory: MNGAdsFactory? = null
    private var bannerView: View? = null

    override fun getBannerView(): View? {
        return bannerView
    }

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        try {
            // The return inside also leaves load itself; parts after the second are ignored, so
            // "a:b:c" gives apid "a" and slot "b".
            val (apid, slot) = adId.split(":").also {
                if (it.size < 2) {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.w(
                            BluestackBanner::class.java,
                            "Not enough arguments for Bluestack config! Check your network key configuration."
                        )
                    }
                    notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
                    return false
                }
            }
            // The helper is initialized with this apid before any factory is created.
            BluestackHelper.initialize(activity, apid)

            // For example apid "123" and slot "home" give the placement "/123/home".
            val placementId = "/%s/%s".format(apid, slot)
            val bluestackFactory = MNGAdsFactory(activity).apply {
                setPlacementId(placementId)
                setBannerListener(createMngBannerListener())
                setClickListener(createMngClickListener())
            }
            // Stored before the size check, so an unsupported size still leaves a factory for
            // unloadInternal to release.
            bluestackBannerAdsFactory = bluestackFactory

            // Targeting information is turned into the preference object passed with every banner
            // request.
            val mngPreference = BluestackHelper.createMngPreference(activity, targetingInformation)

            // Five sizes map to MNG sizes; any other, null included, reports failure and returns
            // false.
            when (size) {
                BannerSize.Banner320x53 -> bluestackFactory.loadBanner(MNGAdSize.MNG_BANNER, mngPreference)
                BannerSize.Banner300x250 -> bluestackFactory.loadBanner(MNGAdSize.MNG_MEDIUM_RECTANGLE, mngPreference)
                BannerSize.Banner320x100 -> bluestackFactory.loadBanner(MNGAdSize.MNG_LARGE_BANNER, mngPreference)
                BannerSize.Banner468x60 -> bluestackFactory.loadBanner(MNGAdSize.MNG_FULL_BANNER, mngPreference)
                BannerSize.Banner768x90 -> bluestackFactory.loadBanner(MNGAdSize.MNG_LEADERBOARD, mngPreference)
                else -> {
                    notifyListenerThatAdFailedToLoad("unsupported size")
                    return false
                }
            }
            return true
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        }
    }

    /**
     * Clearing bannerView makes getBannerView return null after unload.
     */
    override fun unloadInternal() {
        bluestackBannerAdsFactory?.releaseMemory()
        bluestackBannerAdsFactory = null
        bannerView = null
    }

    private fun createMngBannerListener() = object : MNGBannerListener {
        override fun bannerDidFail(e: Exception) {
            notifyListenerThatAdFailedToLoad(e.localizedMessage)
        }

        override fun bannerResize(mngFrame: MNGFrame) {
            // no-op
        }

        // The view is stored before notifying, so code reacting to the load can fetch it through
        // getBannerView.
        override fun bannerDidLoad(view: View, code: Int) {
            bannerView = view
            notifyListenerThatAdWasLoaded()
        }
    }

    /**
     * A click first signals a pause, then the click, as in the other banners.
     */
    private fun createMngClickListener() = MNGClickListener {
        notifyListenerPauseForAd()
        notifyListenerThatAdWasClicked()
    }
}
