package com.taltator.addapptr

import android.app.Application
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.module.AdvertisingIdHelper

/**
 * Lets the Java core reach the SDK's Kotlin members that are internal to the module.
 */
internal object InternalAccess {
    @JvmStatic
    fun show(ad: FullscreenAd): Boolean = ad.show()

    @JvmStatic
    fun muteVideoAds(ad: FullscreenAd, mute: Boolean) = ad.muteVideoAds(mute)

    @JvmStatic
    fun initBannerCaches(application: Application) = BannerCache.init(application)

    @JvmStatic
    fun resumeBannerCache(cache: BannerCache) = cache.onResume()

    @JvmStatic
    fun pauseBannerCache(cache: BannerCache) = cache.onPause()

    /**
     * Reads the advertising id in the background, for the networks and requests that send it.
     */
    @JvmStatic
    fun initAdvertisingId(application: Application) =
        AdvertisingIdHelper.init(application, object : AdvertisingIdHelper.AdvertisingIdTaskListener {
            override fun onFinishedObtainingAdvertisingId() {}
        })
}
