package com.taltator.addapptr

import com.taltator.addapptr.internal.module.Logger

/**
 * Containing all configuration of the banner cache except statistics listener.
 *
 * @see BannerCache
 *
 * @property placementName the name of the banner placement used by the cache
 * @property size the size of the cache
 */
class BannerCacheConfiguration
/**
 * Creates a new [BannerCacheConfiguration] instance.
 *
 * @param placementName the name of the banner placement used by the cache
 * @param size the size of the cache, the minimum value is `1`, the maximum is `5`
 */
constructor(
    /**
     * The name of the banner placement used by the cache.
     */
    val placementName: String,
    /**
     * The size of the cache, the minimum value is `1`, the maximum is `5`.
     */
    size: Int
) {

    companion object {
        private const val MAX_CACHE_SIZE = 5
    }

    /**
     * The listener for cache events.
     */
    var delegate: BannerCache.CacheDelegate? = null

    // When true, the next fill requests one banner beyond the free slots.
    private var shouldCacheAdditionalAdAtStart = false

    /**
     * The configuration of the requests sent by the cache.
     */
    var requestConfiguration: BannerRequest? = BannerRequest(null)

    /**
     * The minimum amount of time in milliseconds between returning ads from the cache.
     */
    var minDelayMillis = 1000
        private set

    val size: Int

    /**
     * Specifies if one additional ad will be requested the next time the cache is filled.
     *
     * @return `true` if one additional ad will be requested the next time the cache is filled, `false` otherwise
     */
    fun shouldCacheAdditionalAdAtStart(): Boolean {
        return shouldCacheAdditionalAdAtStart
    }

    /**
     * Sets whether one additional ad should be requested the next time the cache is filled.
     *
     * @param shouldCacheAdditionalAdAtStart `true` to request one additional ad
     */
    fun setShouldCacheAdditionalAdAtStart(shouldCacheAdditionalAdAtStart: Boolean) {
        this.shouldCacheAdditionalAdAtStart = shouldCacheAdditionalAdAtStart
    }

    /**
     * Sets the minimum delay between providing ads by the cache.
     *
     * @param minDelay the minimum delay in seconds
     */
    fun setMinimumDelay(minDelay: Int) {
        // Converts seconds to milliseconds. Example: 2 becomes 2000.
        minDelayMillis = minDelay * 1000
    }

    /**
     * Copy constructor.
     *
     * @param configuration another object to copy from
     */
    constructor(configuration: BannerCacheConfiguration)
            : this(
        configuration.placementName,
        configuration.size
    ) {
        // References are copied, so both configurations share the same request object and
        // delegate. Size was already clamped by the primary constructor.
        requestConfiguration = configuration.requestConfiguration
        minDelayMillis = configuration.minDelayMillis
        delegate = configuration.delegate
        shouldCacheAdditionalAdAtStart = configuration.shouldCacheAdditionalAdAtStart
    }

    override fun toString(): String {
        return "BannerCacheConfiguration{" +
                "placementName='" + placementName + '\'' +
                ", size=" + size +
                ", delegate=" + delegate +
                ", shouldCacheAdditionalAdAtStart=" + shouldCacheAdditionalAdAtStart +
                ", requestConfiguration=" + requestConfiguration +
                ", minDelayMillis=" + minDelayMillis +
                '}'
    }

    // Clamps size to the range 1..5. Example: 0 or -3 becomes 1, and 8 becomes 5.
    init {
        var cacheSize = size
        if (cacheSize <= 0) {
            if (Logger.isLoggable(android.util.Log.ERROR)) {
                Logger.e(this, "Cache size cannot be lower than 1! Size = 1 will be used.")
            }
            cacheSize = 1
        } else if (cacheSize > MAX_CACHE_SIZE) {
            if (Logger.isLoggable(android.util.Log.ERROR)) {
                Logger.e(this, "Cache size cannot be greater than 5. Size = 5 will be used.")
            }
            cacheSize = MAX_CACHE_SIZE
        }
        this.size = cacheSize
    }
}
