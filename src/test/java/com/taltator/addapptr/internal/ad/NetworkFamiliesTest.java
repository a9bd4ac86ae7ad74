/*
 * Runs the same harness over the remaining network families. Each test builds ads with AdBuilder
 * for AdNetwork constants, checks which adapter class was chosen, clicks or shows them and
 * compares the ordered events, native assets and request parameters. setUp reconfigures
 * ConsentHelper with consent not required before every test. VungleHelper keeps static state
 * across tests, so the Vungle tests reset its non-final static fields first. The VAST test sends
 * no request; it hands a server answer to the ad directly.
 */
package com.taltator.addapptr.internal.ad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.huawei.hms.ads.nativead.NativeView;
import com.taltator.addapptr.AATKitRuntimeConfiguration;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.AdType;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.internal.ConsentHelper;
import com.taltator.addapptr.internal.ad.banners.*;
import com.taltator.addapptr.internal.ad.fullscreens.*;
import com.taltator.addapptr.internal.ad.nativeads.*;
import com.taltator.addapptr.internal.ad.networkhelpers.VungleHelper;
import com.taltator.addapptr.internal.ad.vast.*;
import com.taltator.addapptr.internal.module.LifecycleHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * The adapters of Google, AppLovin, Facebook, InMobi, Vungle, Unity, Huawei, AdColony and Amazon, and the ones issue 8
 * adds, built by AdBuilder from a config, load, show and report through their network's SDK stand-in.
 */
public class NetworkFamiliesTest extends AdapterTestBase {

    @Before
    public void setUp() {
        // With consent not required, the VAST parameters are expected to carry gdpr "0" and
        // regs[gdpr] "0".
        AATKitRuntimeConfiguration configuration = new AATKitRuntimeConfiguration();
        configuration.setConsentRequired(false);
        ConsentHelper.INSTANCE.reconfigure(configuration, activity);
    }

    @Test
    public void google() throws Exception {
        // The DFP key lists two sizes after the unit for MultipleSizes. The asserted width of 320
        // matches the first of them.
        Recorder b = load(AdNetwork.DFP, AdType.BANNER, "/1234/unit:320x50:300x250", BannerSize.MultipleSizes);
        click(b.ad);
        // An empty ADMOB key still builds an AdMobBanner, since the class follows the network. The
        // load then fails with "Invalid ad unit id or size".
        Recorder empty = load(AdNetwork.ADMOB, AdType.BANNER, "", BannerSize.Banner320x53);
        Recorder v = load(AdNetwork.ADMOB, AdType.REWARDED, "RewardedVideo:unit", null);
        show(v.ad);
        Recorder n = load(AdNetwork.ADMOB, AdType.NATIVE, "Native:unit", null);
        // This native ad is attached to a NativeAdView from the network's library, where some
        // other natives take a plain FrameLayout.
        NativeAdView layout = new NativeAdView(activity);
        ((NativeAd) n.ad).attachToLayout(layout, null, null, null);
        layout.performClick();
        // Fullscreen and native DFP keys carry a "Fullscreen:" or "Native:" prefix in front of the
        // ad unit path.
        Recorder f = load(AdNetwork.DFP, AdType.FULLSCREEN, "Fullscreen:/1234/unit", null);
        show(f.ad);
        Recorder dn = load(AdNetwork.DFP, AdType.NATIVE, "Native:/1234/unit", null);

        assertEquals(DFPBanner.class, b.ad.getClass());
        assertEquals(AdMobBanner.class, empty.ad.getClass());
        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(320, ((BannerAd) b.ad).getCustomSize().getWidth());
        assertEquals(list("failed:Invalid ad unit id or size"), empty.events);
        assertEquals(list("loaded", "pause", "shown", "reward:Reward=1", "resume"), v.events);
        assertEquals(list("loaded", "pause", "clicked"), n.events);
        assertEquals("Ad", ((NativeAd) n.ad).getAsset("headline"));
        assertEquals(list("loaded", "pause", "shown", "resume"), f.events);
        assertEquals(DFPNativeAd.class, dn.ad.getClass());
        assertEquals(list("loaded"), dn.events);
    }

    @Test
    public void anAdMobOrAdManagerFullscreenThatClosedTakesNoLaterPauseOfTheAppForAClick() throws Exception {
        // LifecycleHelper is initialized with the application so that the pause of another
        // activity later in this test goes through it.
        LifecycleHelper.init(activity.getApplication());
        Recorder f = load(AdNetwork.ADMOB, AdType.FULLSCREEN, "Fullscreen:unit", null);
        show(f.ad);
        Recorder d = load(AdNetwork.DFP, AdType.FULLSCREEN, "Fullscreen:unit", null);
        show(d.ad);
        // A new activity is set up and paused after both fullscreens have closed. Neither recorder
        // gains an event from it, so each still ends at "resume".
        Robolectric.buildActivity(Activity.class).setup().pause();
        idle();

        assertEquals(list("loaded", "pause", "shown", "resume"), f.events);
        assertEquals(list("loaded", "pause", "shown", "resume"), d.events);
    }

    @Test
    public void appLovin() throws Exception {
        Recorder b = load(AdNetwork.APPLOVIN, AdType.BANNER, "key:zone", BannerSize.Banner320x53);
        click(b.ad);
        // APPLOVIN builds an AppLovinBanner, while APPLOVINMAX is used for the rewarded video and
        // the 300x250 banner.
        Recorder v = load(AdNetwork.APPLOVINMAX, AdType.REWARDED, "RewardedVideo:key:unit", null);
        show(v.ad);
        Recorder m = load(AdNetwork.APPLOVINMAX, AdType.BANNER, "key:unit", BannerSize.Banner300x250);
        click(m.ad);

        assertEquals(AppLovinBanner.class, b.ad.getClass());
        assertEquals(list("loaded", "pause", "clicked"), m.events);
        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward:coins=1"), v.events);
    }

    @Test
    public void anAppLovinAdThatHoldsNoRewardedVideoLeavesItsFlagAndZoneToTheOneThatDoes() throws Exception {
        Recorder v = load(AdNetwork.APPLOVIN, AdType.REWARDED, "RewardedVideo:key", null);
        Recorder z = load(AdNetwork.APPLOVIN, AdType.REWARDED, "RewardedVideo:key:zoneZ", null);
        // The three throwaway ads are unloaded at once: two reuse v's and z's keys, the third is a
        // fullscreen on the same app key. Unloading them must not release what v and z hold, so
        // second and secondZ still fail with v and z loaded.
        load(AdNetwork.APPLOVIN, AdType.REWARDED, "RewardedVideo:key", null).ad.unload();
        load(AdNetwork.APPLOVIN, AdType.REWARDED, "RewardedVideo:key:zoneZ", null).ad.unload();
        load(AdNetwork.APPLOVIN, AdType.FULLSCREEN, "Fullscreen:key", null).ad.unload();
        Recorder second = load(AdNetwork.APPLOVIN, AdType.REWARDED, "RewardedVideo:key", null);
        Recorder secondZ = load(AdNetwork.APPLOVIN, AdType.REWARDED, "RewardedVideo:key:zoneZ", null);
        v.ad.unload();
        z.ad.unload();

        assertEquals(list("loaded"), v.events);
        assertEquals(list("failed:AppLovin rewarded video is already used without zoneId"), second.events);
        assertEquals(list("failed:AppLovin already used the same placementId."), secondZ.events);
    }

    @Test
    public void facebook() throws Exception {
        // FACEBOOK keys carry the type prefix ("Banner:", "Native:", "RewardedVideo:") before the
        // placement.
        Recorder b = load(AdNetwork.FACEBOOK, AdType.BANNER, "Banner:placement", BannerSize.Banner320x53);
        click(b.ad);
        Recorder n = load(AdNetwork.FACEBOOK, AdType.NATIVE, "Native:placement", null);
        FrameLayout layout = new FrameLayout(activity);
        ((NativeAd) n.ad).attachToLayout(layout, null, null, null);
        layout.performClick();
        Recorder v = load(AdNetwork.FACEBOOK, AdType.REWARDED, "RewardedVideo:placement", null);
        show(v.ad);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(FacebookNativeAd.class, n.ad.getClass());
        assertEquals(list("loaded", "pause", "clicked"), n.events);
        assertEquals("Ad", ((NativeAd) n.ad).getAsset("headline"));
        // The FACEBOOK reward is recorded as plain "reward", with no "resume" after it.
        assertEquals(list("loaded", "pause", "shown", "reward"), v.events);
    }

    @Test
    public void inMobi() throws Exception {
        // The last INMOBI key part is the placement id; the banner with "0" there fails with
        // "Invalid placement id".
        Recorder n = load(AdNetwork.INMOBI, AdType.NATIVE, "x:account:101", null);
        FrameLayout layout = new FrameLayout(activity);
        ((NativeAd) n.ad).attachToLayout(layout, null, null, null);
        layout.performClick();
        Recorder v = load(AdNetwork.INMOBI, AdType.REWARDED, "RewardedVideo:x:account:102", null);
        show(v.ad);
        Recorder f = load(AdNetwork.INMOBI, AdType.BANNER, "x:account:0", BannerSize.Banner320x53);

        assertEquals(InMobiNativeAd.class, n.ad.getClass());
        assertEquals(list("loaded", "pause", "clicked"), n.events);
        assertEquals(list("loaded", "pause", "shown", "reward:coins=1"), v.events);
        assertEquals(list("failed:Invalid placement id"), f.events);
    }

    @Test
    public void vungle() throws Exception {
        Recorder b = load(AdNetwork.VUNGLE, AdType.BANNER, "app:banner", BannerSize.Banner320x53);
        click(b.ad);
        Recorder v = load(AdNetwork.VUNGLE, AdType.REWARDED, "RewardedVideo:app:video", null);
        show(v.ad);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward"), v.events);
    }

    @Test
    public void vungleInitializesAgainAfterItsInitializationFailed() throws Exception {
        // Resets VungleHelper first, so whatever earlier tests initialized does not decide the
        // outcome.
        forgetVungleInitialization();
        Recorder first = load(AdNetwork.VUNGLE, AdType.FULLSCREEN, ":video", null);
        // ":video" has an empty app id. Both loads fail with the same initialization error, so a
        // failed initialization is attempted again rather than remembered.
        Recorder second = load(AdNetwork.VUNGLE, AdType.FULLSCREEN, ":video", null);

        assertEquals(list("failed:Failed to initialize: Invalid app id"), first.events);
        assertEquals(list("failed:Failed to initialize: Invalid app id"), second.events);
    }

    @Test
    public void vungleLoadFailsWhileTheSdkIsStillInitializing() throws Exception {
        forgetVungleInitialization();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // No idle between the two loads: the first starts initialization and the second arrives
        // while it is still running and fails. The later idle then lets the first finish with
        // "loaded".
        AdBasesTest.prepare(new VungleFullscreen(), first).load(activity, "app:one", null);
        AdBasesTest.prepare(new VungleFullscreen(), second).load(activity, "app:two", null);
        idle();

        assertEquals(list("loaded"), first.events);
        assertEquals(list("failed:Vungle is still initializing."), second.events);
    }

    /** VungleHelper keeps its state for the process; this starts it afresh. */
    private static void forgetVungleInitialization() throws Exception {
        // Sets booleans to false and other fields to null. This holds only while every non-final
        // field is static and either a boolean or a reference type, because set(null, ...) on an
        // instance field or on another primitive type throws.
        for (Field field : VungleHelper.class.getDeclaredFields()) {
            if (Modifier.isFinal(field.getModifiers())) continue;
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    @Test
    public void unity() throws Exception {
        Recorder b = load(AdNetwork.UNITYADS, AdType.BANNER, "game:banner", BannerSize.Banner320x53);
        click(b.ad);
        Recorder v = load(AdNetwork.UNITYADS, AdType.REWARDED, "RewardedVideo:game:video", null);
        show(v.ad);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward"), v.events);
    }

    @Test
    public void huawei() throws Exception {
        Recorder b = load(AdNetwork.HUAWEI, AdType.BANNER, "slot", BannerSize.Banner320x53);
        click(b.ad);
        Recorder v = load(AdNetwork.HUAWEI, AdType.REWARDED, "RewardedVideo:slot", null);
        show(v.ad);
        // The HUAWEI native ad is attached to a NativeView from the network's library, and a click
        // on it reports like the other natives.
        Recorder n = load(AdNetwork.HUAWEI, AdType.NATIVE, "slot", null);
        NativeView layout = new NativeView(activity);
        ((NativeAd) n.ad).attachToLayout(layout, null, null, null);
        layout.performClick();

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown", "reward:coins=1"), v.events);
        assertEquals(list("loaded", "pause", "clicked"), n.events);
    }

    @Test
    public void huaweiNativeAdIsNoLongerReadyOnceUnloaded() throws Exception {
        Recorder n = load(AdNetwork.HUAWEI, AdType.NATIVE, "slot", null);
        // Unloading alone must clear readiness; no looper idle follows.
        n.ad.unload();

        assertEquals(false, ((NativeAd) n.ad).isReady());
    }

    @Test
    public void adColony() throws Exception {
        Recorder b = load(AdNetwork.ADCOLONY, AdType.BANNER, "app:zoneB", BannerSize.Banner320x53);
        click(b.ad);
        Recorder v = load(AdNetwork.ADCOLONY, AdType.REWARDED, "RewardedVideo:app:zoneV", null);
        // A second rewarded zone is loaded before v is shown. v still completes its full cycle,
        // and its class shows that rewarded ads use AdColonyFullscreen.
        load(AdNetwork.ADCOLONY, AdType.REWARDED, "RewardedVideo:app:zoneW", null);
        show(v.ad);
        // "other:zone" fails because the network was already configured with app id "app".
        Recorder other = load(AdNetwork.ADCOLONY, AdType.FULLSCREEN, "other:zone", null);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(AdColonyFullscreen.class, v.ad.getClass());
        assertEquals(list("loaded", "pause", "shown", "reward:coins=1", "resume"), v.events);
        assertEquals(list("failed:AdColony already configured with different appId."), other.events);
    }

    @Test
    public void amazon() throws Exception {
        Recorder b = load(AdNetwork.AMAZONHB, AdType.BANNER, "key:slot", BannerSize.Banner320x53);
        ((android.view.ViewGroup) ((BannerAd) b.ad).getBannerView()).getChildAt(0).performClick();
        Recorder i = load(AdNetwork.AMAZONHB, AdType.FULLSCREEN, "key:slot", null);
        show(i.ad);

        assertEquals(list("loaded", "pause", "clicked"), b.events);
        assertEquals(list("loaded", "pause", "shown"), i.events);
    }

    /**
     * VAST ads ask their network's server, so no request is sent here: a load with a broken key fails at once, then
     * the parameters of a good key are built and a server's answer is handed in.
     */
    @Test
    public void vast() throws Exception {
        // The part after "&" is not a key=value pair, so this load fails at once without any
        // request.
        Recorder dfp = load(AdNetwork.DFP, AdType.VAST, "/1234/unit&broken", null);
        // A good key splits into the ad unit path under "iu" and each "&" pair as its own entry,
        // for example sz "400x300". gdpr "0" is added on top.
        Map<String, String> dfpParams = ((VASTAd) dfp.ad).getParamsMap("/1234/unit&sz=400x300");
        String xml = "<VAST version=\"3.0\"><Ad id=\"1\"/></VAST>";
        ((VASTAd) dfp.ad).onGetRequestResponse(xml);
        Recorder spotX = load(AdNetwork.SPOTX, AdType.VAST, "85394&broken", null);
        Map<String, String> spotXParams = ((VASTAd) spotX.ad).getParamsMap("85394");
        ((VASTAd) spotX.ad).onGetRequestResponse("<VAST version=\"3.0\"/>");

        assertEquals(DFPVASTAd.class, dfp.ad.getClass());
        assertEquals(list("failed:Error in ad key, cannot parse: broken as key-value pair"), dfp.events);
        assertEquals(xml, ((VASTAd) dfp.ad).getXml());
        assertEquals("/1234/unit", dfpParams.get("iu"));
        assertEquals("400x300", dfpParams.get("sz"));
        assertEquals("0", dfpParams.get("gdpr"));
        assertEquals(SpotXVASTAd.class, spotX.ad.getClass());
        assertEquals(null, ((VASTAd) spotX.ad).getXml());
        // The base address ends with the id 85394 followed by "?", ready for the query parameters.
        assertEquals("https://search.spotxchange.com/vast/2.00/85394?", ((SpotXVASTAd) spotX.ad).getBaseUrl());
        assertEquals("0", spotXParams.get("regs[gdpr]"));
    }
}
