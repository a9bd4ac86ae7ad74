package com.taltator.addapptr.internal.ad

import android.util.Log
import com.taltator.addapptr.internal.module.Logger

abstract class FullscreenAd : Ad() {

    private var viewableImpressionReportingRunnable: Runnable? = null

    private var wasUtilized: Boolean = false

    protected var isMuteVideoAds: Boolean = false

    /**
     * Shows the loaded ad. Fails if the ad was already shown before.
     * This method is only available to the SDK's internal logic.
     * @returns `true` if was able to show the loaded ad, `false` otherwise.
     */
    internal fun show(): Boolean {
        return if (wasUtilized()) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "This fullscreen ad has already been used!")
            }
            false
        } else {
            // Set before showInternal, so even a failed show uses up this ad.
            wasUtilized = true
            showInternal()
        }
    }

    internal fun removeRewardedVideoPrefix(key: String): String {
        return if (key.startsWith("$REWARDED_VIDEO_TAG:")) {
            // The extra 1 skips the colon, e.g. "RewardedVideo:abc" becomes "abc".
            key.substring(REWARDED_VIDEO_TAG.length + 1)
        } else {
            key
        }
    }

    internal fun muteVideoAds(mute: Boolean) {
        isMuteVideoAds = mute
    }

    internal fun wasUtilized(): Boolean {
        return wasUtilized
    }

    protected abstract fun showInternal(): Boolean

    override fun notifyListenerThatAdIsShown() {
        super.notifyListenerThatAdIsShown()

        val runnable = Runnable { onViewableImpression() }

        handler.postDelayed(runnable, REQUIRED_VISIBLE_TIME.toLong())

        viewableImpressionReportingRunnable = runnable
    }

    override fun notifyListenerThatAdWasClicked() {
        super.notifyListenerThatAdWasClicked()
        // A click before the visible time elapses counts as viewable at once. A null runnable
        // means it was already reported or tracking was stopped, so nothing is reported twice.
        if (viewableImpressionReportingRunnable != null) {
            onViewableImpression()
        }
    }

    /**
     * Stops the viewable impression tracking, then unloads the ad.
     */
    override fun unload() {
        // Cancel the pending report first so no viewable impression fires after unload.
        stopViewableImpressionTracking()
        super.unload()
    }

    private fun stopViewableImpressionTracking() {
        if (viewableImpressionReportingRunnable != null) {
            handler.removeCallbacks(viewableImpressionReportingRunnable!!)
        }
        viewableImpressionReportingRunnable = null
    }

    private fun onViewableImpression() {
        notifyListenerViewableImpression()
        stopViewableImpressionTracking()
    }

    companion object {

        const val REWARDED_VIDEO_TAG = "RewardedVideo"

        // Time in milliseconds the ad must stay visible to count as a viewable impression
        private const val REQUIRED_VISIBLE_TIME = 1000
    }
}
