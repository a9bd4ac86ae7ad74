package com.taltator.addapptr

/**
 * Settings of a request-based banner placement.
 */
class BannerConfiguration() {
    /**
     * When true the app counts ad spaces itself (countAdSpace); else each request counts one.
     */
    @get:JvmName("isManualAdSpaceCounting")
    var manualAdSpaceCounting = false

    /**
     * How many banners the placement loads at the same time.
     */
    var numberOfWorkers = 2

    constructor(configuration: BannerConfiguration) : this() {
        manualAdSpaceCounting = configuration.manualAdSpaceCounting
        numberOfWorkers = configuration.numberOfWorkers
    }

    override fun toString(): String =
        "BannerConfiguration{manualAdSpaceCounting=$manualAdSpaceCounting, numberOfWorkers=$numberOfWorkers}"
}
