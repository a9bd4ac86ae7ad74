package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd

class EmptyBanner : BannerAd() {

    override var bannerView: View? = null
        private set

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // Plain placeholder view, so bannerView is non-null; "loaded" is reported before "showing
        // empty".
        bannerView = View(activity)
        notifyListenerThatAdWasLoaded()
        notifyListenerThatShowingEmpty()
        return true
    }

    public override fun unloadInternal() {
        bannerView = null
    }
}
