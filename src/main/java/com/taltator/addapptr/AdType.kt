package com.taltator.addapptr

/**
 * Possible types of materials used to present advertisement.
 */
enum class AdType(val reportPrefix: String) {
    /**
     * Each type carries a short lowercase prefix in reportPrefix.
     */
    FULLSCREEN("full"), BANNER("banner"), NATIVE("native"), VAST("vast"), REWARDED("rewarded")
}
