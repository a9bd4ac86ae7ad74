/*
 * Loads a native ad through the MNGAds SDK from an ad id made of two colon-separated parts,
 * initializing BluestackHelper and starting a factory for a "/network/placement" id. When the
 * native listener fires, it copies the text fields into assets, wraps the badge in a branding
 * ImageView and stores the native object, which makes isReady true. attachToLayout registers views
 * on that stored object only when the view types match. unloadInternal releases the factory and
 * object and clears every reference.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.mngads.MNGAdsFactory
import com.mngads.MNGNativeObject
import com.mngads.listener.MNGClickListener
import com.mngads.listener.MNGNativeListener
import com.mngads.views.MAdvertiseNativeContainer

class BluestackNativeAd : NativeAd() {

    private var mngAdsNativeAdsFactory: MNGAdsFactory? = null
    private var mngNativeObject: MNGNativeObject? = null
    private var bluestackBrandingLogo: ImageView? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // adId is expected as "<networkId>:<placementId>"
        val (networkId, placementId) = adId.split(":".toRegex()).toTypedArray().let {
            if (it.size < 2) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(
                        BluestackNativeAd::class.java,
                        "Not enough arguments for Bluestack config! Check your network key configuration."
                    )
                }
                notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
                // This return leaves load itself, not just the let block, so nothing below runs.
                return false
            }
            it[0] to it[1]
        }
        return try {
            BluestackHelper.initialize(activity, networkId)
            // With networkId "123" and placementId "abc" this yields "/123/abc".
            val mngAdsPlacementId = String.format("/%s/%s", networkId, placementId)
            mngAdsNativeAdsFactory = MNGAdsFactory(activity).also {
                it.setPlacementId(mngAdsPlacementId)
                it.setNativeListener(createMngNativeListener())
                it.setClickListener(createMngClickListener())
                // Both listeners are attached before loadNative is called, so a result from the
                // factory has a listener to report to.
                it.loadNative(BluestackHelper.createMngPreference(activity, targetingInformation))
            }
            // True only means the request was started; success or failure arrives later through
            // the native listener.
            true
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            false
        }

    }

    override val isReady: Boolean get() {
        return mngNativeObject != null
    }

    override val isExpired: Boolean get() {
        // No expiry is tracked, so a loaded object stays usable until unloaded.
        return false
    }

    override fun unloadInternal() {
        super.unloadInternal()
        // After unload both references are null, so isReady reads false and brandingLogo returns
        // null.
        mngAdsNativeAdsFactory?.releaseMemory()
        mngAdsNativeAdsFactory = null
        mngNativeObject?.destroy()
        mngNativeObject = null
        bluestackBrandingLogo = null
    }

    override fun attachToLayout(
        layout: ViewGroup,
        mainImageView: View?,
        iconView: View?,
        ctaView: View?
    ) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        // Registration needs an MAdvertiseNativeContainer layout, a ViewGroup main image and an
        // ImageView icon; ctaView may be any View or null.
        if (layout is MAdvertiseNativeContainer && mainImageView is ViewGroup && iconView is ImageView) {
            mngNativeObject?.registerViewForInteraction(layout, mainImageView, iconView, ctaView)
        } else if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(
                this,
                "Failed to attach Bluestack Native Ad to layout. Passed views do not match Bluestack requirements.")
        }
    }

    override val brandingLogo: View? get() {
        return bluestackBrandingLogo
    }

    private fun createMngNativeListener() = object : MNGNativeListener {
        override fun nativeObjectDidLoad(mngNativeObject: MNGNativeObject) {
            setAsset("headline", mngNativeObject.title)
            setAsset("description", mngNativeObject.body)
            setAsset("cta", mngNativeObject.callToAction)
            setAsset("advertiser", mngNativeObject.socialContext)
            bluestackBrandingLogo = ImageView(activity).also { it.setImageBitmap(mngNativeObject.badge) }
            // The object is stored only after assets and logo are set, so isReady turns true just
            // before listeners are told.
            this@BluestackNativeAd.mngNativeObject = mngNativeObject
            notifyListenerThatAdWasLoaded()
        }

        override fun nativeObjectDidFail(e: Exception) {
            notifyListenerThatAdFailedToLoad(e.localizedMessage)
        }
    }

    private fun createMngClickListener(): MNGClickListener {
        // A click first signals a pause for the ad, then reports the click.
        return MNGClickListener {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }
}
