/*
 * Wraps a Smart Ad Server native ad manager for the NativeAd base class. load builds a placement
 * from the site, page, format and target values that SmartAdServerHelper prepares, and starts
 * loading. The listener keeps the returned element, maps its fields into assets and an optional
 * rating, and reports the result. attachToLayout registers the layout with the element and routes
 * clicks to pause and click notifications. It remembers the view so that unloadInternal can
 * unregister it, destroy the manager and clear all three references.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmartAdServerHelper
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.model.SASNativeAdElement
import com.smartadserver.android.library.model.SASNativeAdManager

internal class SmartAdServerNativeAd : NativeAd() {
    private var nativeAdManager: SASNativeAdManager? = null
    private var loadedAd: SASNativeAdElement? = null
    /**
     * Kept only so unloadInternal can unregister the same view that attachToLayout registered.
     */
    private var registeredView: View? = null

    override val isReady: Boolean
        get() = loadedAd != null
    override val isExpired: Boolean
        get() = false

    /**
     * Returns true once loading starts. Only a SmartAdServerKeyException from argument preparation
     * is turned into a failure and a false return; any other exception propagates to the caller.
     */
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        try {
            val arguments = SmartAdServerHelper.initAndPrepareSmartAdServerArguments(
                activity,
                adId,
                targetingInformation
            )
            val placement = SASAdPlacement(arguments.siteId, arguments.pageId, arguments.formatId, arguments.target)
            // The listener is attached before loadNativeAd is called, so the load result has a
            // receiver.
            nativeAdManager = SASNativeAdManager(activity, placement).apply {
                setNativeAdListener(createListener())
                loadNativeAd()
            }
        } catch (ex: SmartAdServerHelper.SmartAdServerKeyException) {
            notifyListenerThatAdFailedToLoad(ex.message)
            return false
        }
        return true
    }

    private fun createListener(): SASNativeAdManager.NativeAdListener {
        return object : SASNativeAdManager.NativeAdListener {
            override fun onNativeAdLoaded(sasNativeAdElement: SASNativeAdElement) {
                loadedAd = sasNativeAdElement
                loadedAd?.let {
                    setAsset("headline", it.title)
                    // An empty or missing subtitle falls back to the body. For example, subtitle
                    // "" with body "Great app" gives the description "Great app".
                    setAsset("description", (it.subtitle?.takeIf { subtitle ->
                        subtitle.isNotEmpty()
                    } ?: it.body))
                    setAsset("cta", it.calltoAction)
                    // A negative rating is treated as absent, and no rating is set. A rating of 4
                    // becomes 4.0 out of 5.0.
                    if (it.rating >= 0) {
                        setRating(NativeAd.NativeAdRating(it.rating.toDouble(), 5.0))
                    }
                    it.icon?.let { icon -> setAsset("icon", icon.url) }
                    it.coverImage?.let { coverImage -> setAsset("main", coverImage.url) }
                }
                notifyListenerThatAdWasLoaded()
            }

            override fun onNativeAdFailedToLoad(e: Exception) {
                notifyListenerThatAdFailedToLoad(e.message)
            }
        }
    }

    override fun attachToLayout(
        layout: ViewGroup,
        mainImageView: View?,
        iconView: View?,
        ctaView: View?
    ) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        registeredView = layout
        loadedAd?.registerView(registeredView)
        loadedAd?.setOnClickListener { _, _ ->
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }

    override val brandingLogo: View? get() {
        return null
    }

    override fun unloadInternal() {
        super.unloadInternal()
        // Clearing the click listener first keeps later clicks on the element from reaching this
        // ad's notifications during and after unload.
        loadedAd?.setOnClickListener(null)
        registeredView?.let {
            loadedAd?.unregisterView(it)
        }
        nativeAdManager?.onDestroy()
        nativeAdManager = null
        loadedAd = null
        registeredView = null
    }
}
