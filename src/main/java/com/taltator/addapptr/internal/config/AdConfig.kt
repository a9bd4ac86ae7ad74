/*
 * Holds one placement rule as read-only properties and passes priority and mediation type on to
 * AbstractAdConfig; equality, hashing and the log text are built from those values.
 */
package com.taltator.addapptr.internal.config

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.MediationType

/**
 * One rule of a placement: which network to ask, with which key, for which type of ad, and how
 * often (percentage) at which priority.
 */
open class AdConfig(
    val size: AdType,
    val network: AdNetwork,
    val adId: String,
    priority: Int,
    override val percentage: Int,
    val placementName: String?,
    val bannerSize: BannerSize?,
    mediationType: MediationType,
    val rtaPriceFactor: Double,
    val isDirectDeal: Boolean,
    val extraInfo: String?
) : AbstractAdConfig(priority, mediationType) {

    override fun equals(other: Any?): Boolean {
        // Two configs are equal only if the base class's equals agrees first; then size, network,
        // key, placement name, banner size, price factor, direct-deal flag and extra info must all
        // match.
        if (!super.equals(other)) return false
        other as AdConfig
        return size == other.size && network == other.network && adId == other.adId &&
                placementName == other.placementName && bannerSize == other.bannerSize &&
                rtaPriceFactor == other.rtaPriceFactor && isDirectDeal == other.isDirectDeal &&
                extraInfo == other.extraInfo
    }

    override fun hashCode(): Int {
        // Mixes the base hash with network and key: 1, 2 and 3 give 31 * (31 * 1 + 2) + 3 = 1026;
        // equal configs must already share both fields.
        return 31 * (31 * super.hashCode() + network.hashCode()) + adId.hashCode()
    }

    override fun toString(): String {
        return "AdConfig{network=$network, type=$size, adId='$adId', priority=$priority, " +
                "percentage=$percentage, mediationType=$mediationType}"
    }
}
