package com.taltator.addapptr

/**
 * Settings of a VAST request: the kind of video break, the VAST version asked for, and extra
 * query parameters for the network.
 */
open class VASTRequestParameters {
    enum class VideoType { PreRoll, MidRoll, PostRoll }

    var videoType: VideoType? = null

    /**
     * The VAST version to ask for (e.g. 3), or null for the network's default.
     */
    var VASTVersion: Int? = null

    /**
     * Query parameters added to the network's request as they are.
     */
    val requestParameters: MutableMap<String, String> = LinkedHashMap()
}
