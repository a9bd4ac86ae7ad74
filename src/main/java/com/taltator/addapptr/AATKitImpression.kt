package com.taltator.addapptr

import java.util.Locale

/**
 * Contains information related to the impression
 *
 * @property bannerSize the [BannerSize.toString] of the loaded ad, if the type of the loaded ad is Banner, otherwise `null`
 * @property adNetwork the [AdNetwork] on which the ad was loaded
 * @property networkKey unique identifier of the ad network
 * @property isDirectDeal `true` if loaded ad is a direct deal
 * @property mediationType the [MediationType] of the loaded ad
 * @property price the price of the loaded ad
 *
 * @see ImpressionListener
 * @see AdNetwork
 * @see BannerSize
 * @see MediationType
 */
@Suppress("MemberVisibilityCanBePrivate")
class AATKitImpression(
    val bannerSize: String?,
    val adNetwork: AdNetwork,
    val networkKey: String,
    val isDirectDeal: Boolean,
    val mediationType: MediationType,
    val price: Double
) {

    /**
     * @return reporting ad network name in upper case
     */
    val adNetworkName: String
        get() = adNetwork.reportingName.uppercase(Locale.ROOT)

    /**
     * @return the name of the [MediationType] of the loaded ad
     */
    val mediationTypeName: String
        get() = mediationType.name

    /**
     * networkKey is printed in single quotes. bannerSize prints as "null" for non-banner ads.
     */
    override fun toString(): String {
        return "AATKitImpression{" +
                "bannerSize=" + bannerSize +
                ", adNetwork=" + adNetwork +
                ", networkKey='" + networkKey + '\'' +
                ", isDirectDeal=" + isDirectDeal +
                ", mediationType=" + mediationType +
                ", price=" + price +
                '}'
    }
}
