/*
 * Decides when a view counts as a viewable impression by polling its on-screen visibility every
 * 100 ms on a Handler. Each check that finds more than half the view visible adds to a counter,
 * and any other check resets it, so the view must stay visible without a break. When the counter
 * reaches ten, the delegate is notified once and polling stops. If the delegate reports that it
 * has expired, the tracker destroys itself and stops polling.
 */
package com.taltator.addapptr.internal.module

import android.graphics.Rect
import android.os.Handler
import android.util.Log
import android.view.View

class ViewableImpressionTracker(delegate: Delegate, view: View) {
    interface Delegate {
        fun onViewableImpressionDetected()
        fun hasExpired() : Boolean
    }

    companion object {
        private const val REQUIRED_VISIBLE_TIME = 1000 // 1s
        private const val REQUIRED_VISIBLE_PERCENTAGE = 50
        private const val VISIBILITY_CHECK_DELAY = 100 // 0.1s
        /**
         * Works out to 1000 / 100 = 10 passing checks in a row, about one second of continuous
         * visibility.
         */
        private const val REQUIRED_PASSED_VISIBILITY_CHECKS = REQUIRED_VISIBLE_TIME / VISIBILITY_CHECK_DELAY
    }

    private var delegate: Delegate? = delegate
    private val handler = Handler()
    private var reportedImpression = false
    private val checkVisibilityRunnable = Runnable {
        // The flag is cleared before checkImpression runs, so its own scheduleVisibilityCheck call
        // can post the next check.
        visibilityCheckScheduled = false
        checkImpression()
    }
    private var view: View? = view
    private var visibilityCheckScheduled = false
    private var passedVisibilityChecks = 0

    init {
        scheduleVisibilityCheck()
    }

    fun pause() {
        cancelVisibilityCheck()
    }

    fun resume() {
        // Once the impression has been reported, or destroy has cleared the view, resuming does
        // not start polling again.
        if (!reportedImpression && this.view != null) {
            scheduleVisibilityCheck()
        }
    }

    fun destroy() {
        cancelVisibilityCheck()
        this.view = null
        this.delegate = null
    }

    private fun scheduleVisibilityCheck() {
        // The guard keeps at most one pending post, so repeated resume calls do not speed up the
        // check rate.
        if (!visibilityCheckScheduled) {
            visibilityCheckScheduled = true
            handler.postDelayed(checkVisibilityRunnable, VISIBILITY_CHECK_DELAY.toLong())
        }
    }

    private fun cancelVisibilityCheck() {
        handler.removeCallbacks(checkVisibilityRunnable)
        visibilityCheckScheduled = false
    }

    private fun checkImpression() {
        if ((delegate != null) && delegate!!.hasExpired()) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Ad has expired, viewable impression will not be counted.")
            }
            // Returning here skips rescheduling, and because the view is now null, resume will not
            // restart polling either.
            destroy()
            return
        }
        // The test is strict, so exactly 50 percent visible fails the check and resets the
        // counter.
        if (visiblePercentage(view) > REQUIRED_VISIBLE_PERCENTAGE) {
            passedVisibilityChecks++
            if (passedVisibilityChecks >= REQUIRED_PASSED_VISIBILITY_CHECKS && !reportedImpression) {
                reportedImpression = true
                delegate?.onViewableImpressionDetected()
            }
        } else {
            passedVisibilityChecks = 0
        }
        if (!reportedImpression) {
            scheduleVisibilityCheck()
        }
    }

    private fun visiblePercentage(view: View?): Int {
        val r = Rect()
        if (view == null || view.visibility != View.VISIBLE) {
            return 0
        }
        if (!view.getGlobalVisibleRect(r)) {
            return 0
        }
        // Long multiplication keeps large areas from overflowing; for example, 100x40 visible out
        // of 100x100 gives 100*4000/10000 = 40.
        val visibleArea: Long = r.height().toLong() * r.width().toLong()
        val totalArea = view.height.toLong() * view.width.toLong()
        return if (totalArea <= 0) {
            0
        } else (100 * visibleArea / totalArea).toInt()
    }
}
