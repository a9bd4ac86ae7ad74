/*
 * Maps each supported pair of ad network and ad type to the Ad subclass that serves it, and
 * creates a fresh instance of that class on request. The table is a static HashMap filled once in
 * the companion's init block. After that, build only reads it. build takes the network and size
 * from an AdConfig, looks up the pair and instantiates the class reflectively through its
 * no-argument constructor. A pair with no entry raises an Exception rather than returning a
 * fallback. Many pairs share one class, so supporting a new pair means adding a row here that
 * names an existing or new Ad subclass.
 */
package com.taltator.addapptr.internal

import android.util.Pair
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.banners.AdColonyBanner
import com.taltator.addapptr.internal.ad.banners.AdMobBanner
import com.taltator.addapptr.internal.ad.banners.AmazonHBBanner
import com.taltator.addapptr.internal.ad.banners.AppLovinBanner
import com.taltator.addapptr.internal.ad.banners.AppLovinMaxBanner
import com.taltator.addapptr.internal.ad.banners.AppNexusBanner
import com.taltator.addapptr.internal.ad.banners.BluestackBanner
import com.taltator.addapptr.internal.ad.banners.CriteoSdkBanner
import com.taltator.addapptr.internal.ad.banners.DFPBanner
import com.taltator.addapptr.internal.ad.banners.EmptyBanner
import com.taltator.addapptr.internal.ad.banners.FacebookBanner
import com.taltator.addapptr.internal.ad.banners.FeedAdBanner
import com.taltator.addapptr.internal.ad.banners.HuaweiBanner
import com.taltator.addapptr.internal.ad.banners.InMobiBanner
import com.taltator.addapptr.internal.ad.banners.OguryBanner
import com.taltator.addapptr.internal.ad.banners.PubNativeBanner
import com.taltator.addapptr.internal.ad.banners.RubiconBanner
import com.taltator.addapptr.internal.ad.banners.SmaatoBanner
import com.taltator.addapptr.internal.ad.banners.SmartAdServerBanner
import com.taltator.addapptr.internal.ad.banners.TeadsBanner
import com.taltator.addapptr.internal.ad.banners.UnityBanner
import com.taltator.addapptr.internal.ad.banners.VungleBanner
import com.taltator.addapptr.internal.ad.banners.YOCBanner
import com.taltator.addapptr.internal.ad.fullscreens.AdColonyFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.AdMobFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.AmazonHBFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.AppLovinFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.AppLovinMaxFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.AppNexusFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.BluestackFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.CriteoSdkFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.DFPFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.EmptyFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.FacebookFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.FeedAdFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.HuaweiFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.InMobiFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.OguryFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.PubNativeFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.RubiconFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.SmaatoFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.SmartAdServerFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.UnityFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.VungleFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.YOCFullscreen
import com.taltator.addapptr.internal.ad.nativeads.AdMobNativeAd
import com.taltator.addapptr.internal.ad.nativeads.AppNexusNativeAd
import com.taltator.addapptr.internal.ad.nativeads.BluestackNativeAd
import com.taltator.addapptr.internal.ad.nativeads.DFPNativeAd
import com.taltator.addapptr.internal.ad.nativeads.FacebookNativeAd
import com.taltator.addapptr.internal.ad.nativeads.HuaweiNativeAd
import com.taltator.addapptr.internal.ad.nativeads.InMobiNativeAd
import com.taltator.addapptr.internal.ad.nativeads.PubNativeNativeAd
import com.taltator.addapptr.internal.ad.nativeads.SmartAdServerNativeAd
import com.taltator.addapptr.internal.ad.vast.DFPVASTAd
import com.taltator.addapptr.internal.ad.vast.GenericVastAd
import com.taltator.addapptr.internal.ad.vast.SmartAdServerVASTAd
import com.taltator.addapptr.internal.ad.vast.SpotXVASTAd
import com.taltator.addapptr.internal.config.AdConfig

/**
 * Holds no instance state. Every AdBuilder uses the single companion table, so all builders see
 * the same mappings.
 */
class AdBuilder {
    companion object {
        /**
         * Keyed by android.util.Pair, whose equals and hashCode compare both elements, so the
         * fresh Pair built in build finds the entry stored here. Values are Class objects rather
         * than instances, so each build call yields a new, unshared ad. The map is written only in
         * init and read only in build.
         */
        private val ads = HashMap<Pair<AdNetwork, AdType>, Class<out Ad>>()
        /**
         * Runs once, when the companion is initialized. Assigning to a key that already exists
         * would silently replace the earlier class, so each pair should appear only once in this
         * block.
         */
        init {
            // Every network in this table that has a REWARDED row maps it to the same class as its
            // FULLSCREEN row. The table itself therefore gives that class no way to tell the two
            // types apart.
            ads[Pair(AdNetwork.ADCOLONY, AdType.FULLSCREEN)] = AdColonyFullscreen::class.java
            ads[Pair(AdNetwork.ADCOLONY, AdType.REWARDED)] = AdColonyFullscreen::class.java
            ads[Pair(AdNetwork.ADCOLONY, AdType.BANNER)] = AdColonyBanner::class.java

            ads[Pair(AdNetwork.ADMOB, AdType.BANNER)] = AdMobBanner::class.java
            ads[Pair(AdNetwork.ADMOB, AdType.FULLSCREEN)] = AdMobFullscreen::class.java
            ads[Pair(AdNetwork.ADMOB, AdType.REWARDED)] = AdMobFullscreen::class.java
            ads[Pair(AdNetwork.ADMOB, AdType.NATIVE)] = AdMobNativeAd::class.java

            // AMAZONHB has no REWARDED row, so a rewarded config for it makes build throw.
            ads[Pair(AdNetwork.AMAZONHB, AdType.BANNER)] = AmazonHBBanner::class.java
            ads[Pair(AdNetwork.AMAZONHB, AdType.FULLSCREEN)] = AmazonHBFullscreen::class.java

            ads[Pair(AdNetwork.APPLOVIN, AdType.BANNER)] = AppLovinBanner::class.java
            ads[Pair(AdNetwork.APPLOVIN, AdType.FULLSCREEN)] = AppLovinFullscreen::class.java
            ads[Pair(AdNetwork.APPLOVIN, AdType.REWARDED)] = AppLovinFullscreen::class.java

            ads[Pair(AdNetwork.APPLOVINMAX, AdType.BANNER)] = AppLovinMaxBanner::class.java
            ads[Pair(AdNetwork.APPLOVINMAX, AdType.FULLSCREEN)] = AppLovinMaxFullscreen::class.java
            ads[Pair(AdNetwork.APPLOVINMAX, AdType.REWARDED)] = AppLovinMaxFullscreen::class.java

            ads[Pair(AdNetwork.APPNEXUS, AdType.BANNER)] = AppNexusBanner::class.java
            ads[Pair(AdNetwork.APPNEXUS, AdType.FULLSCREEN)] = AppNexusFullscreen::class.java
            ads[Pair(AdNetwork.APPNEXUS, AdType.NATIVE)] = AppNexusNativeAd::class.java

            // CRITEOSDK has a FULLSCREEN row but no REWARDED row, and so do AMAZONHB, APPNEXUS,
            // RUBICON, YOC, EMPTY and ADX.
            ads[Pair(AdNetwork.CRITEOSDK, AdType.BANNER)] = CriteoSdkBanner::class.java
            ads[Pair(AdNetwork.CRITEOSDK, AdType.FULLSCREEN)] = CriteoSdkFullscreen::class.java

            // DFP is one of three networks, with SMARTAD and SMARTADSERVERDIRECT, that has rows
            // for all five types used in this table.
            ads[Pair(AdNetwork.DFP, AdType.BANNER)] = DFPBanner::class.java
            ads[Pair(AdNetwork.DFP, AdType.FULLSCREEN)] = DFPFullscreen::class.java
            ads[Pair(AdNetwork.DFP, AdType.REWARDED)] = DFPFullscreen::class.java
            ads[Pair(AdNetwork.DFP, AdType.NATIVE)] = DFPNativeAd::class.java
            ads[Pair(AdNetwork.DFP, AdType.VAST)] = DFPVASTAd::class.java

            // DFPDIRECT reuses the DFP classes for four types but has no VAST row, unlike
            // SMARTADSERVERDIRECT below, which mirrors SMARTAD in full. A VAST request for
            // DFPDIRECT therefore throws in build.
            ads[Pair(AdNetwork.DFPDIRECT, AdType.BANNER)] = DFPBanner::class.java
            ads[Pair(AdNetwork.DFPDIRECT, AdType.FULLSCREEN)] = DFPFullscreen::class.java
            ads[Pair(AdNetwork.DFPDIRECT, AdType.REWARDED)] = DFPFullscreen::class.java
            ads[Pair(AdNetwork.DFPDIRECT, AdType.NATIVE)] = DFPNativeAd::class.java

            // EMPTY has only BANNER and FULLSCREEN rows. REWARDED, NATIVE or VAST with EMPTY
            // throws in build like any other unmapped pair.
            ads[Pair(AdNetwork.EMPTY, AdType.BANNER)] = EmptyBanner::class.java
            ads[Pair(AdNetwork.EMPTY, AdType.FULLSCREEN)] = EmptyFullscreen::class.java

            ads[Pair(AdNetwork.FACEBOOK,AdType.BANNER)] = FacebookBanner::class.java
            ads[Pair(AdNetwork.FACEBOOK, AdType.FULLSCREEN)] = FacebookFullscreen::class.java
            ads[Pair(AdNetwork.FACEBOOK, AdType.REWARDED)] = FacebookFullscreen::class.java
            ads[Pair(AdNetwork.FACEBOOK, AdType.NATIVE)] = FacebookNativeAd::class.java

            ads[Pair(AdNetwork.HUAWEI, AdType.BANNER)] = HuaweiBanner::class.java
            ads[Pair(AdNetwork.HUAWEI, AdType.FULLSCREEN)] = HuaweiFullscreen::class.java
            ads[Pair(AdNetwork.HUAWEI, AdType.REWARDED)] = HuaweiFullscreen::class.java
            ads[Pair(AdNetwork.HUAWEI, AdType.NATIVE)] = HuaweiNativeAd::class.java

            ads[Pair(AdNetwork.INMOBI, AdType.BANNER)] = InMobiBanner::class.java
            ads[Pair(AdNetwork.INMOBI, AdType.FULLSCREEN)] = InMobiFullscreen::class.java
            ads[Pair(AdNetwork.INMOBI, AdType.REWARDED)] = InMobiFullscreen::class.java
            ads[Pair(AdNetwork.INMOBI, AdType.NATIVE)] = InMobiNativeAd::class.java

            ads[Pair(AdNetwork.OGURY, AdType.BANNER)] = OguryBanner::class.java
            ads[Pair(AdNetwork.OGURY, AdType.FULLSCREEN)] = OguryFullscreen::class.java
            ads[Pair(AdNetwork.OGURY, AdType.REWARDED)] = OguryFullscreen::class.java

            // ADX has no classes of its own and reuses AdMobBanner and AdMobFullscreen, with no
            // REWARDED or NATIVE row. Its instances are of the same classes an ADMOB lookup
            // builds.
            ads[Pair(AdNetwork.ADX, AdType.BANNER)] = AdMobBanner::class.java
            ads[Pair(AdNetwork.ADX, AdType.FULLSCREEN)] = AdMobFullscreen::class.java

            ads[Pair(AdNetwork.SMAATO, AdType.BANNER)] = SmaatoBanner::class.java
            ads[Pair(AdNetwork.SMAATO, AdType.FULLSCREEN)] = SmaatoFullscreen::class.java
            ads[Pair(AdNetwork.SMAATO, AdType.REWARDED)] = SmaatoFullscreen::class.java

            ads[Pair(AdNetwork.SMARTAD, AdType.BANNER)] = SmartAdServerBanner::class.java
            ads[Pair(AdNetwork.SMARTAD, AdType.FULLSCREEN)] = SmartAdServerFullscreen::class.java
            ads[Pair(AdNetwork.SMARTAD, AdType.REWARDED)] = SmartAdServerFullscreen::class.java
            ads[Pair(AdNetwork.SMARTAD, AdType.NATIVE)] = SmartAdServerNativeAd::class.java
            ads[Pair(AdNetwork.SMARTAD, AdType.VAST)] = SmartAdServerVASTAd::class.java

            // SMARTADSERVERDIRECT maps to the same five classes as SMARTAD, so lookups for either
            // network build the same classes.
            ads[Pair(AdNetwork.SMARTADSERVERDIRECT, AdType.BANNER)] = SmartAdServerBanner::class.java
            ads[Pair(AdNetwork.SMARTADSERVERDIRECT, AdType.FULLSCREEN)] = SmartAdServerFullscreen::class.java
            ads[Pair(AdNetwork.SMARTADSERVERDIRECT, AdType.REWARDED)] = SmartAdServerFullscreen::class.java
            ads[Pair(AdNetwork.SMARTADSERVERDIRECT, AdType.NATIVE)] = SmartAdServerNativeAd::class.java
            ads[Pair(AdNetwork.SMARTADSERVERDIRECT, AdType.VAST)] = SmartAdServerVASTAd::class.java

            // SPOTX, like GENERICVAST below, is mapped for VAST only, so every other type for it
            // is unmapped.
            ads[Pair(AdNetwork.SPOTX, AdType.VAST)] = SpotXVASTAd::class.java

            ads[Pair(AdNetwork.UNITYADS, AdType.FULLSCREEN)] = UnityFullscreen::class.java
            ads[Pair(AdNetwork.UNITYADS, AdType.REWARDED)] = UnityFullscreen::class.java
            ads[Pair(AdNetwork.UNITYADS, AdType.BANNER)] = UnityBanner::class.java

            ads[Pair(AdNetwork.GENERICVAST, AdType.VAST)] = GenericVastAd::class.java

            ads[Pair(AdNetwork.RUBICON, AdType.BANNER)] = RubiconBanner::class.java
            ads[Pair(AdNetwork.RUBICON, AdType.FULLSCREEN)] = RubiconFullscreen::class.java

            // TEADS is the only network here whose sole row is BANNER.
            ads[Pair(AdNetwork.TEADS, AdType.BANNER)] = TeadsBanner::class.java

            ads[Pair(AdNetwork.PUBNATIVE, AdType.BANNER)] = PubNativeBanner::class.java
            ads[Pair(AdNetwork.PUBNATIVE, AdType.FULLSCREEN)] = PubNativeFullscreen::class.java
            ads[Pair(AdNetwork.PUBNATIVE, AdType.REWARDED)] = PubNativeFullscreen::class.java
            ads[Pair(AdNetwork.PUBNATIVE, AdType.NATIVE)] = PubNativeNativeAd::class.java

            ads[Pair(AdNetwork.BLUESTACK, AdType.BANNER)] = BluestackBanner::class.java
            ads[Pair(AdNetwork.BLUESTACK, AdType.FULLSCREEN)] = BluestackFullscreen::class.java
            ads[Pair(AdNetwork.BLUESTACK, AdType.REWARDED)] = BluestackFullscreen::class.java
            ads[Pair(AdNetwork.BLUESTACK, AdType.NATIVE)] = BluestackNativeAd::class.java

            ads[Pair(AdNetwork.YOC, AdType.BANNER)] = YOCBanner::class.java
            ads[Pair(AdNetwork.YOC, AdType.FULLSCREEN)] = YOCFullscreen::class.java

            ads[Pair(AdNetwork.FEEDAD, AdType.BANNER)] = FeedAdBanner::class.java
            ads[Pair(AdNetwork.FEEDAD, AdType.FULLSCREEN)] = FeedAdFullscreen::class.java
            ads[Pair(AdNetwork.FEEDAD, AdType.REWARDED)] = FeedAdFullscreen::class.java

            ads[Pair(AdNetwork.VUNGLE, AdType.BANNER)] = VungleBanner::class.java
            ads[Pair(AdNetwork.VUNGLE, AdType.FULLSCREEN)] = VungleFullscreen::class.java
            ads[Pair(AdNetwork.VUNGLE, AdType.REWARDED)] = VungleFullscreen::class.java
        }
    }

    @Throws(Exception::class)
    fun build(config: AdConfig): Ad {
        // Uses config.size as the AdType half of the key. For example, network AMAZONHB with size
        // REWARDED finds no entry, so ?. skips newInstance and the elvis operator throws. When an
        // entry exists, newInstance calls the class's no-argument constructor. Any exception from
        // that call, such as InstantiationException or IllegalAccessException, reaches the caller
        // instead of the mapping message.
        return ads[Pair(config.network, config.size)]?.newInstance()
                ?: throw Exception("Failed to find mapping for given network-type pair")
    }
}
