/*
 * Groups several ad configs into one auction-type config whose percentage is the running sum of
 * the added configs' percentages. Each added config is wrapped with this group as its parent, and
 * the whole list is re-sorted after every add so it keeps a fixed order.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.MediationType
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

class CombinedRtaAdConfig(priority: Int)
    : AbstractAdConfig(priority, MediationType.AUCTION) {

    companion object {
        /**
         * Sort order is network ascending, then higher percentage first (50 before 30), then
         * higher rtaPriceFactor first, then adId ascending, then direct deals before other
         * configs.
         */
        private val AdConfigComparator = object : Comparator<AdConfig> {
            override fun compare(lhs: AdConfig, rhs: AdConfig): Int {
                var result = lhs.network.compareTo(rhs.network)
                if (result != 0) return result
                if (lhs.percentage != rhs.percentage) return if (lhs.percentage <= rhs.percentage) 1 else -1
                if (lhs.rtaPriceFactor != rhs.rtaPriceFactor) return if (lhs.rtaPriceFactor > rhs.rtaPriceFactor) -1 else 1
                result = lhs.adId.compareTo(rhs.adId)
                if (result != 0) return result
                return if (lhs.isDirectDeal == rhs.isDirectDeal) 0 else if (rhs.isDirectDeal) 1 else -1
            }
        }
    }

    override var percentage: Int = 0
        private set

    private val adConfigsList: MutableList<AdConfig> = ArrayList()

    val adConfigs: List<AdConfig>
        get() = adConfigsList

    fun addConfig(config: AdConfig) {
        adConfigsList.add(RtaSubAdConfig(config, this))
        // Adds the unwrapped config's percentage, so adding configs with 20 and 30 gives 50. The
        // same config added twice is counted twice.
        percentage += config.percentage
        adConfigsList.sortWith(AdConfigComparator)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as CombinedRtaAdConfig

        if (adConfigsList != other.adConfigsList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + adConfigsList.hashCode()
        return result
    }
}
