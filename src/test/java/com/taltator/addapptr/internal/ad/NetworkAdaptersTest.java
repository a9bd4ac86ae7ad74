package com.taltator.addapptr.internal.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.AATKitRuntimeConfiguration;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.AdType;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.MediationType;
import com.taltator.addapptr.internal.ad.banners.*;
import com.taltator.addapptr.internal.ConsentHelper;
import com.taltator.addapptr.internal.ad.fullscreens.*;
import com.taltator.addapptr.internal.ad.nativeads.*;
import com.taltator.addapptr.internal.config.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Each network's adapters load, show and report through the network's SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkAdaptersTest {

    static class Recorder implements Ad.LoadListener, Ad.InteractionListener {
        final List<String> events = new ArrayList<>();

        @Override public void onAdLoaded(Ad ad) { events.add("loaded"); }
        @Override public void onAdFailedToLoad(Ad ad, String reason) { events.add("failed:" + reason); }
        @Override public void onAdShown(Ad ad) { events.add("shown"); }
        @Override public void onAdClicked(Ad ad) { events.add("clicked"); }
        @Override public void onPauseForAd(Ad ad) { events.add("pause"); }
        @Override public void onResumeAfterAd(Ad ad) { events.add("resume"); }
        @Override public void onShowingEmpty(Ad ad) { events.add("empty"); }
        @Override public void onUserEarnedIncentive(Ad ad, AATKitReward reward) {
            events.add(reward == null ? "reward" : "reward:" + reward.getName() + "=" + reward.getValue());
        }
        @Override public void onViewableImpression(Ad ad) { events.add("viewable"); }
        @Override public void onAdExpired(Ad ad) { events.add("expired"); }
    }

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the ad for a config and loads it; the returned recorder holds what it reported. */
    private Recorder load(Ad ad, AdNetwork network, AdType type, String adId, BannerSize size, MediationType mediation) {
        AdConfig config = new AdConfig(type, network, adId, 1, 100, "placement", size, mediation, 1.0, false, null);
        Recorder recorder = new Recorder();
        ad.setConfig(config);
        ad.setLoadListener(recorder);
        ad.setInteractionListener(recorder);
        ad.load(activity, adId, size);
        idle();
        return recorder;
    }

    private Recorder load(Ad ad, AdNetwork network, AdType type, String adId, BannerSize size) {
        return load(ad, network, type, adId, size, MediationType.WATERFALL);
    }

    private static void click(Ad banner) {
        ((BannerAd) banner).getBannerView().performClick();
        idle();
    }

    private static void show(Ad fullscreen) {
        ((FullscreenAd) fullscreen).showInternal();
        idle();
    }

    private static List<String> list(String... events) {
        return List.of(events);
    }

    @Test
    public void appNexusBannerInterstitialAndNativeAdReportThroughTheirSdk() {
        ConsentHelper.INSTANCE.reconfigure(new AATKitRuntimeConfiguration(), activity);
        Ad banner = new AppNexusBanner();
        Recorder b = load(banner, AdNetwork.APPNEXUS, AdType.BANNER, "1234", BannerSize.Banner320x53);
        ((ViewGroup) ((BannerAd) banner).getBannerView()).getChildAt(0).performClick();
        Ad interstitial = new AppNexusFullscreen();
        Recorder i = load(interstitial, AdNetwork.APPNEXUS, AdType.FULLSCREEN, "5678", null);
        show(interstitial);
        NativeAd nativeAd = new AppNexusNativeAd();
        Recorder n = load(nativeAd, AdNetwork.APPNEXUS, AdType.NATIVE, "9012", null);
        FrameLayout layout = new FrameLayout(activity);
        nativeAd.attachToLayout(layout, null, null, null);
        layout.performClick();

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown"), i.events);
        assertEquals(list("loaded", "pause", "clicked"), n.events);
    }

    @Test
    public void pubNativeBannerRewardedAndNativeAdReportThroughTheirSdk() {
        ConsentHelper.INSTANCE.reconfigure(new AATKitRuntimeConfiguration(), activity);
        Ad banner = new PubNativeBanner();
        Recorder b = load(banner, AdNetwork.PUBNATIVE, AdType.BANNER, "token:zone", BannerSize.Banner300x250);
        click(banner);
        Ad video = new PubNativeFullscreen();
        Recorder v = load(video, AdNetwork.PUBNATIVE, AdType.REWARDED, "RewardedVideo:token:video", null);
        show(video);
        Recorder n = load(new PubNativeNativeAd(), AdNetwork.PUBNATIVE, AdType.NATIVE, "token:native", null);
        Recorder f = load(new PubNativeBanner(), AdNetwork.PUBNATIVE, AdType.BANNER, "token:", BannerSize.Banner320x53);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward", "resume"), v.events);
        assertEquals(list("loaded"), n.events);
        assertEquals(list("failed:error code: No zone id"), f.events);
    }

    @Test
    public void oguryBannerIsClickedAndRewardedVideoRewards() {
        Ad banner = new OguryBanner();
        Recorder b = load(banner, AdNetwork.OGURY, AdType.BANNER, "asset:unit-1", BannerSize.Banner320x53);
        click(banner);
        Ad video = new OguryFullscreen();
        Recorder v = load(video, AdNetwork.OGURY, AdType.REWARDED, "RewardedVideo:asset:unit-2", null);
        show(video);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward:reward=1", "resume"), v.events);
    }

    @Test
    public void smaatoBannerLoadsAndInterstitialShowsButAnEmptyAdSpaceFails() {
        Recorder b = load(new SmaatoBanner(), AdNetwork.SMAATO, AdType.BANNER, "space:pub", BannerSize.Banner768x90);
        Recorder f = load(new SmaatoBanner(), AdNetwork.SMAATO, AdType.BANNER, ":pub", BannerSize.Banner320x53);
        Ad interstitial = new SmaatoFullscreen();
        Recorder i = load(interstitial, AdNetwork.SMAATO, AdType.FULLSCREEN, "space:pub", null);
        show(interstitial);

        assertEquals(list("loaded"), b.events);
        assertEquals(list("failed:INVALID_REQUEST"), f.events);
        assertEquals(list("loaded", "pause", "shown"), i.events);
    }

    @Test
    public void criteoBannerAndInterstitialLoadOnABid() {
        Ad banner = new CriteoSdkBanner();
        Recorder b = load(banner, AdNetwork.CRITEOSDK, AdType.BANNER, "publisher:banner", BannerSize.Banner320x53);
        click(banner);
        Ad interstitial = new CriteoSdkFullscreen();
        Recorder i = load(interstitial, AdNetwork.CRITEOSDK, AdType.FULLSCREEN, "publisher:unit", null);
        show(interstitial);
        Recorder none = load(new CriteoSdkFullscreen(), AdNetwork.CRITEOSDK, AdType.FULLSCREEN, "publisher:", null);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown"), i.events);
        assertEquals(list("failed:No bid available from CriteoSDK"), none.events);
    }

    @Test
    public void feedAdBannerLoadsAndInterstitialCompletes() {
        Recorder b = load(new FeedAdBanner(), AdNetwork.FEEDAD, AdType.BANNER, "pub:feed", BannerSize.Banner320x53);
        Ad interstitial = new FeedAdFullscreen();
        Recorder i = load(interstitial, AdNetwork.FEEDAD, AdType.REWARDED, "RewardedVideo:pub:inter", null);
        show(interstitial);

        assertEquals(list("loaded"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward"), i.events);
    }

    @Test
    public void teadsBannerHoldsTheInReadViewAndReportsItsClick() {
        Ad banner = new TeadsBanner();
        Recorder b = load(banner, AdNetwork.TEADS, AdType.BANNER, "84242", BannerSize.Banner300x250);
        ((ViewGroup) ((BannerAd) banner).getBannerView()).getChildAt(0).performClick();
        Recorder f = load(new TeadsBanner(), AdNetwork.TEADS, AdType.BANNER, "0", BannerSize.Banner300x250);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("failed:Invalid placement id 0"), f.events);
    }

    @Test
    public void smartAdServerBannerLoadsAndAuctionedRewardedVideoRewards() {
        String key = "https://ads.example:1234:page:5678";
        Ad banner = new SmartAdServerBanner();
        Recorder b = load(banner, AdNetwork.SMARTAD, AdType.BANNER, key, BannerSize.Banner320x53);
        click(banner);
        Ad video = new SmartAdServerFullscreen();
        Recorder v = load(video, AdNetwork.SMARTAD, AdType.REWARDED, "RewardedVideo:" + key, null, MediationType.AUCTION);
        show(video);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward:coins=1.0"), v.events);
    }

    @Test
    public void bluestackBannerAndRewardedVideoAndOnePlacementInUseAtATime() {
        Ad banner = new BluestackBanner();
        Recorder b = load(banner, AdNetwork.BLUESTACK, AdType.BANNER, "app:slot", BannerSize.Banner320x53);
        click(banner);
        Ad video = new BluestackFullscreen();
        Recorder v = load(video, AdNetwork.BLUESTACK, AdType.REWARDED, "RewardedVideo:app:video", null);
        Recorder busy = load(new BluestackFullscreen(), AdNetwork.BLUESTACK, AdType.REWARDED, "RewardedVideo:app:video", null);
        show(video);
        video.unload();
        Recorder again = load(new BluestackFullscreen(), AdNetwork.BLUESTACK, AdType.REWARDED, "RewardedVideo:app:video", null);
        Recorder nat = load(new BluestackNativeAd(), AdNetwork.BLUESTACK, AdType.NATIVE, "app:native", null);
        Recorder otherKey = load(new BluestackBanner(), AdNetwork.BLUESTACK, AdType.BANNER, "other:slot", BannerSize.Banner320x53);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward:coins=1.0"), v.events);
        assertEquals(list("failed:Bluestack already used the same placementId."), busy.events);
        assertEquals(list("loaded"), again.events);
        assertEquals(list("loaded"), nat.events);
        assertEquals(list("failed:Bluestack already initialized with different app key."), otherKey.events);
    }

    @Test
    public void yocBannerAndInterstitialLoad() {
        Ad banner = new YOCBanner();
        Recorder b = load(banner, AdNetwork.YOC, AdType.BANNER, "Banner:domain:spot", BannerSize.Banner300x250);
        click(banner);
        Ad interstitial = new YOCFullscreen();
        Recorder i = load(interstitial, AdNetwork.YOC, AdType.FULLSCREEN, "app:domain:unit", null);
        show(interstitial);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown"), i.events);
    }

    @Test
    public void rubiconBannerAndInterstitialRunThroughTheirSdk() {
        Ad banner = new RubiconBanner();
        Recorder b = load(banner, AdNetwork.RUBICON, AdType.BANNER, "pub:app", BannerSize.Banner768x90);
        click(banner);
        Recorder noApp = load(new RubiconBanner(), AdNetwork.RUBICON, AdType.BANNER, "pub:", BannerSize.Banner320x53);
        Ad interstitial = new RubiconFullscreen();
        Recorder i = load(interstitial, AdNetwork.RUBICON, AdType.FULLSCREEN, "pub:app", null);
        show(interstitial);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("failed:No app id"), noApp.events);
        assertEquals(list("loaded", "pause", "shown", "resume"), i.events);
    }
}
