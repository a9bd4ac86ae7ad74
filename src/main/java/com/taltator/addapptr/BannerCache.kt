/*
 * Keeps a small queue of preloaded banner layouts, filled from one banner placement created for
 * the cache, and hands them out through consume. Loaded banners, requests in flight and scheduled
 * retry runnables all count as occupied slots, so fillCache only requests what is missing up to
 * the configured size. A successful request enqueues the layout, attaches an expiration listener
 * that evicts and replaces it, and triggers another fill. A failed, uncancelled request schedules
 * a delayed retry on the Handler. Filling stops while the placement reports its activity as not
 * resumed: onResume restarts it, onPause cancels pending work, and destroy tears everything down;
 * after a failed creation or after destroy, every public method returns early.
 */
package com.taltator.addapptr

import android.app.Application
import android.content.pm.PackageManager
import android.os.Handler
import android.util.Log
import com.taltator.addapptr.internal.Placement
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.module.Logger
import java.util.ArrayList
import java.util.LinkedList
import java.util.Queue

/**
 * Class representing the microcache feature. Optionally it can be used to preload and hold more than one [BannerPlacementLayout] at a time.
 * Call [destroy] to destroy it properly.
 *
 * @param cacheConfiguration the configuration of the new cache to be created
 * @param statisticsListener the statistics listener for the new cache
 */
class BannerCache @JvmOverloads constructor(
    cacheConfiguration: BannerCacheConfiguration,
    statisticsListener: AATKit.StatisticsListener? = null
) {
    /**
     * Use this interface to be informed when the first banner in the cache is loaded.
     */
    interface CacheDelegate {
        /**
         * Gives information that the first banner in the cache has loaded.
         */
        fun firstBannerLoaded()
    }

    /**
     * This is a private copy made in init, so reassigning fields on the caller's configuration
     * object afterwards does not affect this cache; updateRequestConfiguration and destroy write
     * to this copy directly.
     */
    private val configuration: BannerCacheConfiguration
    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that
     * constructs the cache, and retry runnables run on that thread.
     */
    private val handler: Handler
    /**
     * Ready banners in load order; consume polls the oldest first and gets null when it is empty.
     */
    private val loadedBanners: Queue<BannerPlacementLayout> = LinkedList()
    /**
     * Requests passed to the placement whose completion has not arrived yet; fillCache counts them
     * as occupied slots.
     */
    private val runningRequests: MutableList<BannerRequest> = ArrayList()
    /**
     * Consecutive failed, uncancelled requests. Any successful load and every onResume reset it;
     * once it reaches the cache size, requestAd adds no new request while another one is still
     * pending.
     */
    private var noFills = 0
    /**
     * True until the first banner arrives after creation or after a refreshing
     * updateRequestConfiguration, so firstBannerLoaded fires at most once per such cycle.
     */
    private var shouldNotifyDelegate: Boolean
    private var destroyed = false
    /**
     * Time of the last consume that returned a banner. It starts at 0, so for any realistic
     * minimum delay the first consume passes the delay check.
     */
    private var consumptionTimestamp: Long = 0
    /**
     * Null when placement creation failed; checkDestroyedOrFailedToInitialize then stops every
     * public method.
     */
    private var bannerPlacement: BannerPlacement?
    private val bannerReloadRunnables: MutableList<Runnable> = ArrayList()

    init {
        configuration = BannerCacheConfiguration(cacheConfiguration)
        handler = Handler()
        shouldNotifyDelegate = true
        // Manual ad-space counting is switched on for the placement, and consume calls
        // countAdSpace itself.
        val config = BannerConfiguration()
        config.manualAdSpaceCounting = true
        // The returned pair holds the placement, which may be null, and a flag; when the flag is
        // true the cache starts filling at once through onResume. A null pair and a null placement
        // both leave the cache unusable.
        val pair = AATKit.createBannerPlacementForCache(
            cacheConfiguration.placementName,
            config,
            this,
            statisticsListener
        )
        if (pair == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(
                    this,
                    "Failed to create banner placement with name:" +
                            cacheConfiguration.placementName +
                            " for banner cache:" + this + ", cache will not work."
                )
            }
            bannerPlacement = null
        } else {
            bannerPlacement = pair.first
            if (bannerPlacement == null) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(
                        this,
                        "Failed to create banner placement with name:" +
                                cacheConfiguration.placementName +
                                " for banner cache:" + this + ", cache will not work."
                    )
                }
            } else {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(
                        this,
                        "Created banner cache:" + this + " with placement name:" +
                                cacheConfiguration.placementName + " statistics listener:" +
                                statisticsListener
                    )
                }
            }
            if (pair.second) {
                onResume()
            }
        }
    }

    /**
     * Sets the impression listener for the banner placement used by this cache.
     *
     * @param impressionListener the listener to be called
     */
    fun setImpressionListener(impressionListener: ImpressionListener) {
        if (checkDestroyedOrFailedToInitialize("setImpressionListener")) {
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "Setting impression listener $impressionListener for cache $this"
            )
        }
        // Impression listeners can only be set on a Placement implementation; for any other
        // placement only a warning is logged.
        if (bannerPlacement is Placement) {
            (bannerPlacement as Placement).setImpressionListener(impressionListener)
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    this,
                    "Set impression listener for cache $this" +
                            "failed, banner placement is not an instance of supported classes!"
                )
            }
        }
    }

    /**
     * Passes new targeting information to the request and if [shouldRefresh] is `true`,
     * cancels running/pending requests/cache and initiates new request for the cache.
     *
     * @param requestConfiguration a new targeting information for the request
     * @param shouldRefresh if `true` causes the cancellation of running/pending requests/cache and initiation of new request for the cache
     */
    fun updateRequestConfiguration(requestConfiguration: BannerRequest?, shouldRefresh: Boolean) {
        if (checkDestroyedOrFailedToInitialize("updateRequestConfiguration")) {
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "Updating request configuration with configuration:" + requestConfiguration +
                        ", shouldRefresh:" + shouldRefresh + " for cache:" + this
            )
        }
        // The configuration is stored even without a refresh, and every later requestAd copies its
        // delegate, sizes, targeting and URL.
        configuration.requestConfiguration = requestConfiguration
        // A refresh re-arms the first-banner notification, destroys the ready banners, and cancels
        // running requests and retries before fillCache runs. Clearing first matters because
        // fillCache derives its count from those lists, so it now requests a full set.
        if (shouldRefresh) {
            shouldNotifyDelegate = true
            clearCache()
            cancelRunningRequests()
            fillCache()
        }
    }

    /**
     * Use this method to consume banner from cache. Each call counts an ad space.
     *
     * Note that if the minimum delay since the last consumed banner (see [BannerCacheConfiguration.setMinimumDelay])
     * has not elapsed, this method will return `null` unless [force] is `true`.
     *
     * @param force force the cache to return the banner regardless of how much time has passed since last one was returned
     * @return loaded banner or `null` in case none has loaded already
     */
    @JvmOverloads
    @Synchronized
    fun consume(force: Boolean = false): BannerPlacementLayout? {
        if (checkDestroyedOrFailedToInitialize("consume")) {
            return null
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Called consume method with param force=$force")
        }
        // The delay is measured from the last successful consume, and force bypasses it. Example:
        // with minDelayMillis 1000, a banner taken at 5000 ms and a call at 5600 ms give 600 <
        // 1000, so the call returns null unless forced.
        val currentTimeMillis = System.currentTimeMillis()
        val bannerPlacementLayout: BannerPlacementLayout?
        if (currentTimeMillis - consumptionTimestamp >= configuration.minDelayMillis || force) {
            // An ad space is counted for every call that passes the delay check, even when the
            // queue is empty and null is returned.
            bannerPlacement?.countAdSpace()
            bannerPlacementLayout = loadedBanners.poll()
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(
                    this,
                    "Consuming banner from cache:$this, returning:$bannerPlacementLayout"
                )
            }
            // Refills at once to replace the taken banner. This also runs when nothing was taken,
            // which restarts requests if there are free slots.
            fillCache()
            if (bannerPlacementLayout != null) {
                // The returned banner leaves the cache, so its expiry must no longer trigger
                // handleAdExpired and a replacement request.
                bannerPlacementLayout.setExpirationListener(null)
                // Only a delivered banner starts a new delay window; an empty consume leaves the
                // timestamp unchanged.
                consumptionTimestamp = currentTimeMillis
            }
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(
                    this,
                    "Minimum delay between \"consume\" calls not reached, returning null"
                )
            }
            bannerPlacementLayout = null
        }
        return bannerPlacementLayout
    }

    /**
     * Prepare cache for deallocation. Must be called, so that the cache can clean up properly.
     */
    fun destroy() {
        if (checkDestroyedOrFailedToInitialize("destroy")) {
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Destroying cache:$this")
        }
        AATKit.destroyBannerCache(this)
        cancelRunningRequests()
        clearCache()
        // The delegate and request configuration are dropped, and destroyed is set last. From then
        // on requestAd, handleAdExpired and all public methods refuse to act.
        configuration.delegate = null
        configuration.requestConfiguration = null
        destroyed = true
    }

    /**
     * Clears the failure count so the no-fill throttle in requestAd does not hold back the refill
     * after a pause.
     */
    internal fun onResume() {
        noFills = 0
        fillCache()
    }

    /**
     * Only pending requests and retries are cancelled; banners that are already loaded stay in the
     * queue.
     */
    internal fun onPause() {
        cancelRunningRequests()
    }

    /**
     * Returns true when the caller must stop. A missing placement always stops it and is logged as
     * an error; otherwise the result is the destroyed flag, logged as a warning when set.
     */
    private fun checkDestroyedOrFailedToInitialize(methodName: String): Boolean {
        if (bannerPlacement == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(
                    this,
                    "Cannot execute method $methodName, BannerCache was not created properly."
                )
            }
            return true
        }
        if (destroyed && Logger.isLoggable(Log.WARN)) {
            Logger.w(
                this,
                "Cannot execute method $methodName, BannerCache is already destroyed!"
            )
        }
        return destroyed
    }

    @Synchronized
    private fun fillCache() {
        // return if the activity is not resumed
        val placement = bannerPlacement as Placement?
        if (placement != null && !placement.isActivityResumed) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "Cannot fill cache, activity is paused")
            }
            return
        }
        // Free slots are the size minus loaded banners, running requests and scheduled retries.
        // Example: size 3 with 1 loaded and 1 running gives diff 1. At 0 or below nothing is
        // requested, and the extra-ad flag stays set for a later fill.
        var diff =
            configuration.size - loadedBanners.size - runningRequests.size - bannerReloadRunnables.size
        if (diff <= 0) {
            return
        }
        // The one extra ad is added only on a fill that has free slots. The flag is then cleared,
        // so it affects a single fill.
        if (configuration.shouldCacheAdditionalAdAtStart()) {
            diff++
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Banner cache $this will request:$diff banners.")
        }
        configuration.setShouldCacheAdditionalAdAtStart(false)
        // Each requestAd call may still refuse, when paused, destroyed or throttled by no-fills,
        // so fewer than diff requests can start.
        var i = 0
        while (i < diff) {
            requestAd()
            i++
        }
    }

    @Synchronized
    private fun clearCache() {
        // Each queued layout is destroyed before the queue is emptied; none of them can be
        // consumed afterwards.
        for (bannerPlacementLayout in loadedBanners) {
            bannerPlacementLayout.destroy()
        }
        loadedBanners.clear()
    }

    @Synchronized
    private fun cancelRunningRequests() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Canceling running requests")
        }
        // The copy is taken and the list cleared before cancelling, so cancelled requests stop
        // counting as occupied slots, whatever the placement's cancel does.
        val bannerRequests: List<BannerRequest> = ArrayList(runningRequests)
        runningRequests.clear()
        for (bannerRequest in bannerRequests) {
            bannerPlacement?.cancel(bannerRequest)
        }
        // Pending retries are removed from the Handler so they do not fire, and then the list is
        // emptied.
        for (reloadRunnable in bannerReloadRunnables) {
            handler.removeCallbacks(reloadRunnable)
        }
        bannerReloadRunnables.clear()
    }

    @Synchronized
    private fun handleAdExpired(bannerPlacementLayout: BannerPlacementLayout) {
        // Expiry callbacks can still arrive after destroy; they are ignored then, and the layouts
        // were already destroyed by clearCache.
        if (destroyed) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Ad expiration ignored, banner cache has been destroyed")
            }
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Ad has expired ad will be removed from cache")
        }
        // The expired layout is dropped and destroyed. A single replacement is requested only
        // while the activity is resumed; otherwise the next fillCache fills the gap.
        loadedBanners.remove(bannerPlacementLayout)
        bannerPlacementLayout.destroy()
        // request a replacement only while the activity is resumed
        val bannerPlacement = bannerPlacement as Placement?
        if (bannerPlacement != null && bannerPlacement.isActivityResumed) {
            requestAd()
        }
    }

    @Synchronized
    private fun requestAd() {
        // return if the activity is not resumed
        val placement = bannerPlacement as Placement?
        if (placement != null && !placement.isActivityResumed) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "Cannot request ad, activity is paused")
            }
            return
        }
        if (destroyed) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "Cannot request ad, cache is destroyed")
            }
            return
        }
        // after repeated no-fills, rely on the request or reload that is already pending
        if (noFills >= configuration.size && runningRequests.size + bannerReloadRunnables.size >= 1) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(
                    this, "Ad will not be requested due to " +
                            "number of failed requests:" + noFills +
                            " and reload request already being posted " +
                            "(Running requests: " + runningRequests.size +
                            ", reload runnables posted: " + bannerReloadRunnables.size + ")."
                )
            }
            // Example: with size 2, after 2 consecutive no-fills and one retry scheduled, a
            // further call returns here, so only the existing retry keeps trying. With nothing
            // pending, one new request is still made.
            return
        }
        // Each request is a new object. Its delegate, sizes, targeting and URL all stay null when
        // the request configuration was set to null through updateRequestConfiguration.
        val bannerRequest = BannerRequest(
            configuration.requestConfiguration?.delegate
        )
        bannerRequest.bannerSizes = configuration.requestConfiguration?.bannerSizes
        bannerRequest.targetingInformation = configuration.requestConfiguration?.targetingInformation
        bannerRequest.contentTargetingUrl = configuration.requestConfiguration?.contentTargetingUrl
        // The request is registered as running before the placement call, so fillCache counts it
        // and the completion listener can remove it whenever it fires.
        runningRequests.add(bannerRequest)
        bannerPlacement?.requestAd(
            bannerRequest,
            createRequestCompletionListener(bannerRequest)
        )
    }

    private fun createRequestCompletionListener(bannerRequest: BannerRequest): BannerRequestCompletionListener {
        val cache = this
        return object : BannerRequestCompletionListener {
            override fun onRequestCompleted(
                layout: BannerPlacementLayout?,
                requestError: BannerRequestError?
            ) {
                synchronized(cache) {
                    // The request leaves the running list whatever the outcome, which frees its
                    // slot for the counts below.
                    runningRequests.remove(bannerRequest)
                    if (layout != null) {
                        noFills = 0
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(cache, "Banner:$layout added to cache:$cache")
                        }
                        // While the banner is queued, expiry evicts and replaces it through
                        // handleAdExpired; consume detaches this listener when it hands the banner
                        // out.
                        layout.setExpirationListener(Ad.ExpirationListener { handleAdExpired(layout) })
                        loadedBanners.add(layout)
                        if (shouldNotifyDelegate && configuration.delegate != null) {
                            if (Logger.isLoggable(Log.VERBOSE)) {
                                Logger.v(
                                    cache, "Banner cache:$cache notifying delegate:" +
                                            configuration.delegate
                                )
                            }
                            configuration.delegate?.firstBannerLoaded()
                        }
                        // Cleared after every success, whether or not a delegate was set.
                        shouldNotifyDelegate = false
                        // Tops up again; this banner now counts as loaded, so only slots that are
                        // still free are requested.
                        fillCache()
                    } else if (!bannerRequest.isCancelled) {
                        // Reached only for requests that were not cancelled; a cancelled request
                        // that completes without a layout adds no failure and schedules no retry.
                        noFills++
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(
                                cache,
                                "Failed to load banner for queue, error:" + requestError?.message
                            )
                        }
                        // The retry removes itself from the list before calling requestAd, so the
                        // throttle check and fillCache no longer count it as pending.
                        val reloadRunnable: Runnable = object : Runnable {
                            override fun run() {
                                synchronized(cache) {
                                    bannerReloadRunnables.remove(this)
                                    requestAd()
                                }
                            }
                        }
                        bannerReloadRunnables.add(reloadRunnable)
                        // The retry delay is 10000 ms by default and can be changed by init from
                        // the manifest.
                        handler.postDelayed(reloadRunnable, onFailedBannerReloadInterval.toLong())
                    }
                }
            }
        }
    }

    override fun toString(): String {
        return "BannerCache{configuration=$configuration}"
    }

    companion object {
        private const val ON_FAILED_BANNER_RELOAD_INTERVAL_DEFAULT = 10000
        private const val BANNER_CACHE_RELOAD_INTERVAL_METADATA_TAG =
            "com.taltator.addapptr.banner_cache_reload_interval"

        /**
         * Shared by every cache and changed only by init; the value is in milliseconds.
         */
        private var onFailedBannerReloadInterval = ON_FAILED_BANNER_RELOAD_INTERVAL_DEFAULT

        /**
         * Looks for [com.taltator.addapptr.BannerCache.BANNER_CACHE_RELOAD_INTERVAL_METADATA_TAG]
         * in manifest, and if it's found - it uses the found value (in seconds) as reload interval for BannerCache failed requests.
         *
         * @param application instance of [Application] in which method is called.
         */
        internal fun init(application: Application) {
            try {
                // A missing metaData bundle makes getInt throw, and the catch below logs it; an
                // absent key returns 0, which takes the else branch and keeps the default.
                val applicationInfo = application.packageManager.getApplicationInfo(
                    application.packageName,
                    PackageManager.GET_META_DATA
                )
                val bannerReloadFailedBannerInterval =
                    applicationInfo.metaData.getInt(
                        BANNER_CACHE_RELOAD_INTERVAL_METADATA_TAG
                    )
                if (bannerReloadFailedBannerInterval > 0) {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(
                            BannerCache::class.java,
                            "Found value:$bannerReloadFailedBannerInterval for BannerCache banner reload interval."
                        )
                    }
                    // The manifest value is in seconds, so 15 becomes 15000 ms.
                    onFailedBannerReloadInterval =
                        bannerReloadFailedBannerInterval * 1000
                } else {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(
                            BannerCache::class.java,
                            "No value for BannerCache banner reload interval found."
                        )
                    }
                }
            } catch (exception: Exception) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(
                        BannerCache::class.java,
                        "Exception when looking for BannerCache banner reload interval in manifest",
                        exception
                    )
                }
            }
        }
    }
}
