/*
 * Parses a colon-separated Ogury ad id into a format, an ad unit id and an optional thumbnail
 * size, and starts the Ogury SDK with the asset key. The segment count picks the layout: four or
 * more is format:assetKey:adUnitId:WxH, three drops the size, two is assetKey:adUnitId, and one is
 * just the asset key. The shared assetKeyInUse holds the first key used, and a later call with a
 * different key throws.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import android.util.Pair
import com.taltator.addapptr.internal.module.Logger
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration

internal object OguryHelper {

    private const val THUMBNAIL_TAG = "Thumbnail"
    private const val REWARDED_VIDEO_TAG = "RewardedVideo"
    private var assetKeyInUse: String? = null

    @Synchronized
    fun initAndParseKey(application: Application, adId: String): OguryArguments {
        var assetKey: String
        var adUnitId: String? = null
        var thumbnailSize: Pair<Int, Int>? = null
        var format = Format.DEFAULT
        val args = adId.split(":").toTypedArray()
        // Segments after the fourth are ignored.
        if (args.size >= 4) {
            format = getFormat(args[0])
            assetKey = args[1]
            adUnitId = args[2]
            thumbnailSize = getThumbnailSize(args[3])
        } else if (args.size >= 3) {
            format = getFormat(args[0])
            assetKey = args[1]
            adUnitId = args[2]
        } else if (args.size >= 2) {
            assetKey = args[0]
            adUnitId = args[1]
        } else {
            assetKey = args[0]
        }
        initOgurySDK(application, assetKey)
        return OguryArguments(format, adUnitId, thumbnailSize)
    }

    /**
     * Returns null with a warning when the size parses but fails the check, and throws when it
     * cannot be parsed at all. For example, 150x150 is rejected because neither side reaches 180,
     * while 101x180 is accepted.
     */
    private fun getThumbnailSize(sizeString: String): Pair<Int, Int>? {
        var size: Pair<Int, Int>? = null
        try {
            val sizeArr = sizeString.split("x").toTypedArray()
            val x = sizeArr[0].toInt()
            val y = sizeArr[1].toInt()
            // Sizes that don't meet Ogury's thumbnail requirements are rejected
            if (x > 100 && y > 100 && (x >= 180 || y >= 180)) {
                size = Pair(x, y)
            } else {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(
                        OguryHelper::class.java, "Parsed thumbnail size: ${x}x$y does not satisfy Ogury requirements"
                    )
                }
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(
                    OguryHelper::class.java, "Exception when parsing Ogury thumbnail size: ${e.message}"
                )
            }
            throw Exception("Exception when parsing thumbnail ad size")
        }
        return size
    }

    @Synchronized
    fun initOgurySDK(application: Application, assetKey: String) {
        // Ogury.start runs only on the first call. Later calls with the same key do nothing.
        if (assetKeyInUse != null) {
            if (assetKeyInUse != assetKey) {
                throw Exception("Ogury already initialized with different asset key.")
            }
        } else {
            assetKeyInUse = assetKey
            val options = OguryConfiguration.Builder(application, assetKey).build()
            Ogury.start(options)
        }
    }

    /**
     * The match ignores case, and any unrecognised text falls back to DEFAULT.
     */
    private fun getFormat(formatString: String): Format {
        return if (formatString.equals(THUMBNAIL_TAG, ignoreCase = true)) {
            Format.THUMBNAIL
        } else if (formatString.equals(REWARDED_VIDEO_TAG, ignoreCase = true)) {
            Format.REWARDED
        } else {
            Format.DEFAULT
        }
    }

    internal class OguryArguments(
        val format: Format, val adUnitId: String?, val thumbnailSize: Pair<Int, Int>?
    )

    internal enum class Format {
        DEFAULT, REWARDED, THUMBNAIL
    }
}
