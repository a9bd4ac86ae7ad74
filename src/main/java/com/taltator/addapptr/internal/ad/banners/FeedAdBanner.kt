/*
 * Adapts the FeedAd SDK to the BannerAd base class. Load gets a placement id from FeedAdHelper,
 * builds a FeedAdView and applies optional manifest settings for the spinner and shutter colour.
 * It then either requests a new ad or reuses a placement that is already active. One
 * FeedAdListener, registered with FeedAd itself, passes events for the stored placement id on to
 * the base notify methods. Once a load has been reported, canReportExpiration makes later errors
 * count as expiry. unloadInternal removes the listener and drops the view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View

import com.feedad.android.FeedAd
import com.feedad.android.FeedAdError
import com.feedad.android.FeedAdListener
import com.feedad.android.FeedAdView
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.FeedAdHelper
import com.taltator.addapptr.internal.module.Logger

class FeedAdBanner : BannerAd() {
    private var feedAdListener: FeedAdListener? = null
    private var feedAdPlacementId: String? = null
    private var feedAdView: FeedAdView? = null
    /**
     * Set to true once this banner reports a load; from then on, FeedAd errors for the placement
     * are reported as expiry instead of as a load failure.
     */
    private var canReportExpiration = false

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        // If init or id parsing throws, the load ends with a failure report and returns false,
        // before any view or listener is created.
        val placementId = try {
            FeedAdHelper.initAndExtractPlacementId(
                activity.application,
                adId
            )
        } catch (ex: Exception) {
            notifyListenerThatAdFailedToLoad(ex.message)
            return false
        }

        feedAdListener = createFeedAdListener()
        feedAdView = FeedAdView(this.activity, placementId)

        // Shutter colour and spinner display can be set in AndroidManifest
        try {
            // A failed lookup or a null metadata bundle throws into the catch below, which only
            // logs. Manifest settings therefore never stop the load.
            val metaData =
                activity.application.packageManager.getApplicationInfo(
                    activity.application.packageName,
                    PackageManager.GET_META_DATA
                ).metaData
            if (metaData.containsKey(FEEDAD_DISABLE_SPINNER)) {
                // The manifest flag disables the spinner, so it is inverted: a value of true hides
                // the loading indicator.
                val showSpinner = !metaData.getBoolean(FEEDAD_DISABLE_SPINNER)
                feedAdView?.setShowLoadingIndicator(showSpinner)
            } else {
                if (Logger.isLoggable(Log.VERBOSE))
                    Logger.v(this, "No value for FeedAd disable spinner.")
            }

            if (metaData.containsKey(FEEDAD_SHUTTER_COLOUR)) {
                // Bundle.getInt gives 0 when the value is not an int, for example a string. A 0
                // therefore falls through to reading the value as a colour string.
                var colour = metaData.getInt(FEEDAD_SHUTTER_COLOUR)

                // Supports both the hex and color resource loading.
                if (colour == 0) {
                    val hex = metaData.getString(FEEDAD_SHUTTER_COLOUR)
                    // parseColor takes strings such as "#FF0000". A missing or unparsable string
                    // throws into the catch below, and no shutter drawable is set.
                    colour = Color.parseColor(hex)
                }

                val drawableColor = ColorDrawable(colour)
                feedAdView?.shutterDrawable = drawableColor
            } else {
                if (Logger.isLoggable(Log.VERBOSE))
                    Logger.v(this, "No value for FeedAd shutter colour")
            }
        } catch (ex: Exception) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    this,
                    "Exception when looking for FeedAd banners setting in manifest",
                    ex
                )
            }
        }

        // A new request is made only when the placement has no active ad and no pending request,
        // and FeedAd allows a request.
        if (!FeedAd.isActive(placementId) && !FeedAd.isRequesting(placementId) && FeedAd.canRequestAd(
                placementId
            )
        ) {
            FeedAd.addListener(feedAdListener)
            FeedAd.requestAd(
                placementId,
                FeedAdHelper.createAdRequestOptions(targetingInformation)
            )
        } else {
            // A placement that is pending or refused fails here. An active one is reused: the
            // listener is attached and the load is reported at once, without a new request.
            if (!FeedAd.isActive(placementId)) {
                notifyListenerThatAdFailedToLoad("FeedAd banner can't be requested")
                return false
            }

            FeedAd.addListener(feedAdListener)
            canReportExpiration = true
            notifyListenerThatAdWasLoaded()
        }
        // The listener callbacks compare incoming placement ids with this value, because FeedAd
        // sends events for every placement to every listener.
        feedAdPlacementId = placementId
        return true
    }

    override fun unloadInternal() {
        // The listener lives on the global FeedAd object, so it must be removed here. Otherwise it
        // would keep forwarding events after unload.
        feedAdListener?.let {
            FeedAd.removeListener(it)
            feedAdListener = null
        }

        feedAdView = null
    }

    override fun getBannerView(): View? {
        return feedAdView
    }

    private fun createFeedAdListener() = object : FeedAdListener {
        override fun onAdLoaded(placementId: String) {
            if (placementId == feedAdPlacementId) {
                canReportExpiration = true
                notifyListenerThatAdWasLoaded()
            }
        }

        override fun onError(placementId: String?, error: FeedAdError) {
            placementId?.let {
                if (it == feedAdPlacementId) {
                    // Before a load has been reported, an error is a load failure. After one, an
                    // error for the same placement means the shown ad expired.
                    if (canReportExpiration) {
                        notifyListenerThatAdExpired()
                    } else {
                        notifyListenerThatAdFailedToLoad(error.errorMessage)
                    }
                }
            }
        }

        override fun onPlacementComplete(placementId: String) {
            // no-op
        }

        override fun onOpened(placementId: String) {
            // A click is reported only while the view is shown on screen and the event is for this
            // placement.
            feedAdView?.let {
                if (it.isShown && placementId == feedAdPlacementId) {
                    notifyListenerPauseForAd()
                    notifyListenerThatAdWasClicked()
                }
            }
        }
    }

    companion object {
        private const val FEEDAD_DISABLE_SPINNER = "com.taltator.addapptr.feedad_disable_spinner"
        private const val FEEDAD_SHUTTER_COLOUR = "com.taltator.addapptr.feedad_shutter_colour"
    }
}
