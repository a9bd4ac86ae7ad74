/*
 * Tells whether a network's SDK is present by probing one class name per network and caching each
 * answer. `hasSDKForNetwork` looks up the class in SDK_CLASSES, checks it once with `classExists`,
 * and keeps the result in RESULTS for later calls. A network with no entry counts as supported.
 * The static block fills the name table before any lookup.
 */
package com.taltator.addapptr.internal;

import com.taltator.addapptr.AdNetwork;

import java.util.EnumMap;
import java.util.Map;

/**
 * Which networks' SDKs the app carries: a network is supported when its SDK's entry class is on the
 * class path. Networks the SDK serves by itself need none.
 */
public final class SupportedNetworks {

    /**
     * Some networks share one entry class, so they are found or missing together.
     */
    private static final Map<AdNetwork, String> SDK_CLASSES = new EnumMap<>(AdNetwork.class);
    /**
     * Cache filled lazily. It is guarded by the class lock that the synchronized
     * `hasSDKForNetwork` holds, since EnumMap is not thread-safe.
     */
    private static final Map<AdNetwork, Boolean> RESULTS = new EnumMap<>(AdNetwork.class);

    static {
        SDK_CLASSES.put(AdNetwork.ADCOLONY, "com.adcolony.sdk.AdColony");
        SDK_CLASSES.put(AdNetwork.ADMOB, "com.google.android.gms.ads.MobileAds");
        SDK_CLASSES.put(AdNetwork.ADX, "com.google.android.gms.ads.MobileAds");
        SDK_CLASSES.put(AdNetwork.DFP, "com.google.android.gms.ads.admanager.AdManagerAdRequest");
        SDK_CLASSES.put(AdNetwork.DFPDIRECT, "com.google.android.gms.ads.admanager.AdManagerAdRequest");
        SDK_CLASSES.put(AdNetwork.AMAZONHB, "com.amazon.device.ads.AdRegistration");
        SDK_CLASSES.put(AdNetwork.APPLOVIN, "com.applovin.sdk.AppLovinSdk");
        SDK_CLASSES.put(AdNetwork.APPLOVINMAX, "com.applovin.mediation.ads.MaxAdView");
        SDK_CLASSES.put(AdNetwork.APPNEXUS, "com.appnexus.opensdk.SDKSettings");
        SDK_CLASSES.put(AdNetwork.BLUESTACK, "com.mngads.MNGAdsFactory");
        SDK_CLASSES.put(AdNetwork.CRITEOSDK, "com.criteo.publisher.Criteo");
        SDK_CLASSES.put(AdNetwork.FACEBOOK, "com.facebook.ads.AudienceNetworkAds");
        SDK_CLASSES.put(AdNetwork.FEEDAD, "com.feedad.android.FeedAd");
        SDK_CLASSES.put(AdNetwork.HUAWEI, "com.huawei.hms.ads.HwAds");
        SDK_CLASSES.put(AdNetwork.INMOBI, "com.inmobi.sdk.InMobiSdk");
        SDK_CLASSES.put(AdNetwork.OGURY, "com.ogury.sdk.Ogury");
        SDK_CLASSES.put(AdNetwork.PUBNATIVE, "net.pubnative.lite.sdk.HyBid");
        SDK_CLASSES.put(AdNetwork.RUBICON, "com.rfm.sdk.RFMAdView");
        SDK_CLASSES.put(AdNetwork.SMAATO, "com.smaato.sdk.core.SmaatoSdk");
        SDK_CLASSES.put(AdNetwork.SMARTAD, "com.smartadserver.android.library.util.SASConfiguration");
        SDK_CLASSES.put(AdNetwork.SMARTADSERVERDIRECT, "com.smartadserver.android.library.util.SASConfiguration");
        SDK_CLASSES.put(AdNetwork.TEADS, "tv.teads.sdk.TeadsSDK");
        SDK_CLASSES.put(AdNetwork.UNITYADS, "com.unity3d.ads.UnityAds");
        SDK_CLASSES.put(AdNetwork.VUNGLE, "com.vungle.warren.Vungle");
        SDK_CLASSES.put(AdNetwork.YOC, "com.zendelia.visx.sdk.VisxAdManager");
    }

    private SupportedNetworks() {
    }

    public static synchronized boolean hasSDKForNetwork(AdNetwork network) {
        Boolean result = RESULTS.get(network);
        if (result == null) {
            String className = SDK_CLASSES.get(network);
            // No class name means the network needs no outside SDK, so the answer is true.
            result = className == null || classExists(className);
            // Both true and false are cached, so each class is probed at most once per process.
            RESULTS.put(network, result);
        }
        return result;
    }

    private static boolean classExists(String className) {
        try {
            // Passing false finds the class without running its static initializers, so probing
            // does not start the network's SDK. LinkageError covers a class that is present but
            // cannot be linked.
            Class.forName(className, false, SupportedNetworks.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
