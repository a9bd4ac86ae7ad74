package com.taltator.addapptr.ad.vast

import com.taltator.addapptr.VASTRequestParameters

/**
 * VAST request settings for Smart AdServer.
 */
class SmartAdServerVASTRequestParameters : VASTRequestParameters() {
    companion object {
        /**
         * @return Smart AdServer's "ab" value for the video break (1 pre-roll, 2 mid-roll, 3 post-roll), or null
         */
        @JvmStatic
        fun convertVideoTypeToParameterValue(videoType: VideoType?): String? = when (videoType) {
            VideoType.PreRoll -> "1"
            VideoType.MidRoll -> "2"
            VideoType.PostRoll -> "3"
            null -> null
        }
    }
}
