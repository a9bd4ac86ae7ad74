package com.taltator.addapptr.internal.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.huawei.hms.ads.nativead.NativeView;
import com.taltator.addapptr.AATKitRuntimeConfiguration;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.AdType;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.InternalAccess;
import com.taltator.addapptr.MediationType;
import com.taltator.addapptr.internal.ConsentHelper;
import com.taltator.addapptr.internal.ad.NetworkAdaptersTest.Recorder;
import com.taltator.addapptr.internal.ad.banners.*;
import com.taltator.addapptr.internal.ad.fullscreens.*;
import com.taltator.addapptr.internal.ad.nativeads.*;
import com.taltator.addapptr.internal.config.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The adapters of Google, AppLovin, Facebook, InMobi, Vungle, Unity, Huawei, AdColony and Amazon, and the ones issue 8
 * adds, load, show and report through their network's SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkFamiliesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        AATKitRuntimeConfiguration configuration = new AATKitRuntimeConfiguration();
        configuration.setConsentRequired(false);
        ConsentHelper.INSTANCE.reconfigure(configuration, activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the ad for a config as a placement does, loads it and returns what it reported. */
    private Recorder load(Ad ad, AdNetwork network, AdType type, String adId, BannerSize size) {
        AdConfig config = new AdConfig(type, network, adId, 1, 100, "placement", size, MediationType.WATERFALL, 1.0,
                false, null);
        Recorder recorder = new Recorder();
        ad.setConfig(config);
        ad.setLoadListener(recorder);
        ad.setInteractionListener(recorder);
        ad.load(activity, adId, size);
        idle();
        return recorder;
    }

    private static void click(Ad banner) {
        ((BannerAd) banner).getBannerView().performClick();
        idle();
    }

    private static void show(Ad fullscreen) {
        InternalAccess.show((FullscreenAd) fullscreen);
        idle();
    }

    private static List<String> list(String... events) {
        return List.of(events);
    }

    @Test
    public void google() {
        Ad banner = new DFPBanner();
        Recorder b = load(banner, AdNetwork.DFP, AdType.BANNER, "/1234/unit:320x50:300x250", BannerSize.MultipleSizes);
        click(banner);
        Recorder empty = load(new AdMobBanner(), AdNetwork.ADMOB, AdType.BANNER, "", BannerSize.Banner320x53);
        Ad video = new AdMobFullscreen();
        Recorder v = load(video, AdNetwork.ADMOB, AdType.REWARDED, "RewardedVideo:unit", null);
        show(video);
        NativeAd nativeAd = new AdMobNativeAd();
        Recorder n = load(nativeAd, AdNetwork.ADMOB, AdType.NATIVE, "Native:unit", null);
        NativeAdView layout = new NativeAdView(activity);
        nativeAd.attachToLayout(layout, null, null, null);
        layout.performClick();

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(320, ((BannerAd) banner).getCustomSize().getWidth());
        assertEquals(list("failed:Invalid ad unit id or size"), empty.events);
        assertEquals(list("loaded", "pause", "shown", "reward:Reward=1", "resume"), v.events);
        assertEquals(list("loaded", "pause", "clicked"), n.events);
        assertEquals("Ad", nativeAd.getAsset("headline"));
    }

    @Test
    public void appLovin() {
        Ad banner = new AppLovinBanner();
        Recorder b = load(banner, AdNetwork.APPLOVIN, AdType.BANNER, "key:zone", BannerSize.Banner320x53);
        click(banner);
        Ad video = new AppLovinMaxFullscreen();
        Recorder v = load(video, AdNetwork.APPLOVINMAX, AdType.REWARDED, "RewardedVideo:key:unit", null);
        show(video);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward:coins=1"), v.events);
    }

    @Test
    public void facebook() {
        NativeAd nativeAd = new FacebookNativeAd();
        Recorder n = load(nativeAd, AdNetwork.FACEBOOK, AdType.NATIVE, "Native:placement", null);
        FrameLayout layout = new FrameLayout(activity);
        nativeAd.attachToLayout(layout, null, null, null);
        layout.performClick();
        Ad video = new FacebookFullscreen();
        Recorder v = load(video, AdNetwork.FACEBOOK, AdType.REWARDED, "RewardedVideo:placement", null);
        show(video);

        assertEquals(list("loaded", "pause", "clicked"), n.events);
        assertEquals("Ad", nativeAd.getAsset("headline"));
        assertEquals(list("loaded", "pause", "shown", "reward"), v.events);
    }

    @Test
    public void inMobi() {
        NativeAd nativeAd = new InMobiNativeAd();
        Recorder n = load(nativeAd, AdNetwork.INMOBI, AdType.NATIVE, "x:account:101", null);
        FrameLayout layout = new FrameLayout(activity);
        nativeAd.attachToLayout(layout, null, null, null);
        layout.performClick();
        Ad video = new InMobiFullscreen();
        Recorder v = load(video, AdNetwork.INMOBI, AdType.REWARDED, "RewardedVideo:x:account:102", null);
        show(video);
        Recorder f = load(new InMobiBanner(), AdNetwork.INMOBI, AdType.BANNER, "x:account:0", BannerSize.Banner320x53);

        assertEquals(list("loaded", "pause", "clicked"), n.events);
        assertEquals(list("loaded", "pause", "shown", "reward:coins=1"), v.events);
        assertEquals(list("failed:Invalid placement id"), f.events);
    }

    @Test
    public void vungle() {
        Ad banner = new VungleBanner();
        Recorder b = load(banner, AdNetwork.VUNGLE, AdType.BANNER, "app:banner", BannerSize.Banner320x53);
        click(banner);
        Ad video = new VungleFullscreen();
        Recorder v = load(video, AdNetwork.VUNGLE, AdType.REWARDED, "RewardedVideo:app:video", null);
        show(video);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward"), v.events);
    }

    @Test
    public void unity() {
        Ad banner = new UnityBanner();
        Recorder b = load(banner, AdNetwork.UNITYADS, AdType.BANNER, "game:banner", BannerSize.Banner320x53);
        click(banner);
        Ad video = new UnityFullscreen();
        Recorder v = load(video, AdNetwork.UNITYADS, AdType.REWARDED, "RewardedVideo:game:video", null);
        show(video);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward"), v.events);
    }

    @Test
    public void huawei() {
        Ad banner = new HuaweiBanner();
        Recorder b = load(banner, AdNetwork.HUAWEI, AdType.BANNER, "slot", BannerSize.Banner320x53);
        click(banner);
        Ad video = new HuaweiFullscreen();
        Recorder v = load(video, AdNetwork.HUAWEI, AdType.REWARDED, "RewardedVideo:slot", null);
        show(video);
        NativeAd nativeAd = new HuaweiNativeAd();
        Recorder n = load(nativeAd, AdNetwork.HUAWEI, AdType.NATIVE, "slot", null);
        NativeView layout = new NativeView(activity);
        nativeAd.attachToLayout(layout, null, null, null);
        layout.performClick();

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward:coins=1"), v.events);
        assertEquals(list("loaded", "pause", "clicked"), n.events);
    }

    @Test
    public void adColony() {
        Ad banner = new AdColonyBanner();
        Recorder b = load(banner, AdNetwork.ADCOLONY, AdType.BANNER, "app:zoneB", BannerSize.Banner320x53);
        click(banner);
        Ad video = new AdColonyFullscreen();
        Recorder v = load(video, AdNetwork.ADCOLONY, AdType.REWARDED, "RewardedVideo:app:zoneV", null);
        show(video);
        Recorder other = load(new AdColonyFullscreen(), AdNetwork.ADCOLONY, AdType.FULLSCREEN, "other:zone", null);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward:coins=1", "resume"), v.events);
        assertEquals(list("failed:AdColony already configured with different appId."), other.events);
    }

    @Test
    public void amazon() {
        Ad banner = new AmazonHBBanner();
        Recorder b = load(banner, AdNetwork.AMAZONHB, AdType.BANNER, "key:slot", BannerSize.Banner320x53);
        ((android.view.ViewGroup) ((BannerAd) banner).getBannerView()).getChildAt(0).performClick();
        Ad interstitial = new AmazonHBFullscreen();
        Recorder i = load(interstitial, AdNetwork.AMAZONHB, AdType.FULLSCREEN, "key:slot", null);
        show(interstitial);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown"), i.events);
    }
}
