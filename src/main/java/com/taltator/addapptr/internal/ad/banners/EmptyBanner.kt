/*
 * Stands in for a banner with nothing to show: load at once creates a blank View, reports a
 * successful load and then reports that the empty placeholder is showing, and unloadInternal just
 * drops the view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd

class EmptyBanner : BannerAd() {

    private var bannerView: View? = null
    override fun getBannerView() = bannerView

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        bannerView = View(activity)
        notifyListenerThatAdWasLoaded()
        notifyListenerThatShowingEmpty()
        return true
    }

    public override fun unloadInternal() {
        bannerView = null
    }
}
