/*
 * Wraps an existing AdConfig as a new AdConfig that carries the same settings and also points to
 * the CombinedRtaAdConfig it belongs to.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.internal.config.AdConfig

/**
 * Passes each field of originalConfig to the AdConfig constructor, and keeps parent as a public
 * property.
 */
class RtaSubAdConfig(
        originalConfig: AdConfig,
        val parent: CombinedRtaAdConfig
) : AdConfig(
        originalConfig.size,
        originalConfig.network,
        originalConfig.adId,
        originalConfig.priority,
        originalConfig.percentage,
        originalConfig.placementName,
        originalConfig.bannerSize,
        originalConfig.mediationType,
        originalConfig.rtaPriceFactor,
        originalConfig.isDirectDeal,
        originalConfig.extraInfo
)
