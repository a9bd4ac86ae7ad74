/*
 * Fullscreen ad that needs no network: load reports success at once, and show only fires the
 * listener callbacks a real ad would, ending with a dismissal.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd

internal class EmptyFullscreen: FullscreenAd() {
    public override fun unloadInternal() {
    }

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        notifyListenerThatAdWasLoaded()
        return true
    }

    /**
     * All four notifications fire synchronously in this order, and the dismissal is sent at once.
     */
    public override fun showInternal(): Boolean {
        notifyListenerThatShowingEmpty()
        notifyListenerPauseForAd()
        notifyListenerThatAdIsShown()
        fallbackNotifyListenerThatAdWasDismissed()
        return true
    }

}
