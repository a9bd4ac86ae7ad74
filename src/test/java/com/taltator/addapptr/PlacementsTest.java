/*
 * Drives each placement kind through load and show: fixed and multi-size banners, fullscreen,
 * rewarded, app-open, promo and the banner cache. The rules are handed in at init and rule
 * download is skipped. setUp starts the kit, resets the process-wide targeting and network
 * switches, resumes an activity and then clears events, so every test starts from its own
 * createPlacement. Timers such as auto-reload and viewability run by advancing Robolectric's
 * main-looper clock through advance, and network callbacks posted to the looper run when a test
 * idles it.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Each placement type loading and showing through the core, with the network stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlacementsTest {
    /**
     * Top-level keywordTargeting and contentTargetingUrl are the server's targeting, which a
     * placement gets when it sets none. fullscreen and promo have frequencyCap 1 over
     * frequencyCapPeriod 60. fallback has two rules, APPNEXUS at priority 1 and EMPTY at priority
     * 2, requested in that order. Placement names here must match the createPlacement calls.
     */
    private static final String RULES = "{\"keywordTargeting\": {\"k\": [\"server\"]}, \"contentTargetingUrl\": \"https://server\","
            + " \"placements\": {\"fullscreen\": {\"frequencyCap\": 1, \"frequencyCapPeriod\": 60},"
            + " \"promo\": {\"frequencyCap\": 1, \"frequencyCapPeriod\": 60}},"
            + " \"rules\": ["
            + "{\"placement\": \"banner\", \"type\": \"BANNER\", \"network\": \"EMPTY\", \"adId\": \"b\", \"bannerSize\": \"Banner320x53\"},"
            + "{\"placement\": \"multi\", \"type\": \"BANNER\", \"network\": \"EMPTY\", \"adId\": \"m\", \"bannerSize\": \"Banner300x250\"},"
            + "{\"placement\": \"fallback\", \"type\": \"BANNER\", \"network\": \"APPNEXUS\", \"adId\": \"\", \"bannerSize\": \"Banner320x53\", \"priority\": 1},"
            + "{\"placement\": \"fallback\", \"type\": \"BANNER\", \"network\": \"EMPTY\", \"adId\": \"e\", \"bannerSize\": \"Banner320x53\", \"priority\": 2},"
            + "{\"placement\": \"rewarded\", \"type\": \"REWARDED\", \"network\": \"APPLOVIN\", \"adId\": \"RewardedVideo:key:zone\"},"
            + "{\"placement\": \"cache\", \"type\": \"BANNER\", \"network\": \"EMPTY\", \"adId\": \"c\", \"bannerSize\": \"Banner320x53\"},"
            + "{\"placement\": \"promo\", \"type\": \"FULLSCREEN\", \"network\": \"EMPTY\", \"adId\": \"p\"},"
            + "{\"placement\": \"appopen\", \"type\": \"FULLSCREEN\", \"network\": \"EMPTY\", \"adId\": \"AppOpen\"},"
            + "{\"placement\": \"admob\", \"type\": \"FULLSCREEN\", \"network\": \"ADMOB\", \"adId\": \"f\"},"
            + "{\"placement\": \"fullscreen\", \"type\": \"FULLSCREEN\", \"network\": \"EMPTY\", \"adId\": \"f\"}]}";

    private final List<String> events = new ArrayList<>();
    private final List<String> counted = new ArrayList<>();
    private Application application;
    private Activity activity;

    private final AATKit.Delegate delegate = new AATKit.Delegate() {
        @Override public void aatkitHaveAd(int placementId) { events.add("haveAd " + placementId); }
        @Override public void aatkitNoAd(int placementId) { events.add("noAd " + placementId); }
        @Override public void aatkitPauseForAd(int placementId) { events.add("pause " + placementId); }
        @Override public void aatkitResumeAfterAd(int placementId) { events.add("resume " + placementId); }
        @Override public void aatkitShowingEmpty(int placementId) { events.add("empty " + placementId); }
        @Override public void aatkitObtainedAdRules(boolean fromTheServer) { events.add("rules " + fromTheServer); }
        @Override public void aatkitUnknownBundleId() { events.add("unknownBundleId"); }
        @Override public void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout view) {
            // Records the layout's width in pixels, which the multi-size test compares with 300 dp
            // times the screen density.
            events.add("bannerView " + placementId + " " + view.getLayoutParams().width);
        }
        @Override public void aatkitUserEarnedIncentive(int placementId, AATKitReward reward) {
            events.add("reward " + placementId);
        }
    };

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        AATKitConfiguration configuration = new AATKitConfiguration(application);
        configuration.setDelegate(delegate);
        configuration.setInitialRules(RULES);
        configuration.setShouldSkipRules(true);
        configuration.setConsent(null);
        AATKit.init(configuration);
        // Process-wide settings other tests may have left.
        AATKit.setTargetingInfo(null);
        AATKit.setContentTargetingUrl(null);
        // Each network is switched back on and dropped from keyword targeting, since tests here
        // turn EMPTY off and add ADMOB.
        for (AdNetwork network : AdNetwork.values()) {
            AATKit.removeAdNetworkForKeywordTargeting(network);
            AATKit.setNetworkEnabled(network, true);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AATKit.onActivityResume(activity);
        // Cleared last, so the rules false callback from init appears in no test's assertions.
        events.clear();
    }

    @After
    public void tearDown() {
        AATKit.destroy();
    }

    /**
     * Runs every main-looper task due within the given number of seconds on Robolectric's clock;
     * this is how timed reloads and view checks fire.
     */
    private void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void fixedBannerLoadsIntoItsViewAndReloadsOnItsTimer() {
        int id = AATKit.createPlacement("banner", PlacementSize.Banner320x53, new AATKitTest.CountingListener(counted));
        List<AATKitImpression> impressions = new ArrayList<>();
        AATKit.setImpressionListener(id, impressions::add);
        // Starting auto-reload loads at once. haveAd and then empty are in events before it
        // returns, and counted already holds adSpace, request, response and impression, in that
        // order.
        AATKit.startPlacementAutoReload(id, 20);
        assertEquals(List.of("haveAd " + id, "empty " + id), events);
        assertEquals(List.of("adSpace", "request EMPTY", "response EMPTY", "impression EMPTY"), counted);
        assertEquals(1, ((ViewGroup) AATKit.getPlacementView(id)).getChildCount());
        // Only once the view is in the activity's content do 2 seconds on the clock yield the
        // fifth count, a viewable impression.
        activity.addContentView(AATKit.getPlacementView(id), new ViewGroup.LayoutParams(-2, -2));
        advance(2);
        assertEquals("vimpression EMPTY", counted.get(4));
        assertEquals("Banner320x53", impressions.get(0).getBannerSize());
        assertTrue(AATKit.reloadPlacement(id));
        events.clear();
        // 20 seconds is one auto-reload interval, so exactly one more haveAd arrives. After
        // stopPlacementAutoReload, 40 more seconds add none and the count stays at 1.
        advance(20);
        assertEquals(1, Collections.frequency(events, "haveAd " + id));
        AATKit.stopPlacementAutoReload(id);
        advance(40);
        assertEquals(1, Collections.frequency(events, "haveAd " + id));
    }

    @Test
    public void aFailedNetworkFallsBackToTheNextAndADisabledOneIsSkipped() {
        int id = AATKit.createPlacement("fallback", PlacementSize.Banner320x53, new AATKitTest.CountingListener(counted));
        assertTrue(AATKit.reloadPlacement(id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("haveAd " + id, events.get(0));
        // APPNEXUS, at priority 1, is requested first and gives no response, so EMPTY is requested
        // next and answers; haveAd arrives once the looper idles.
        assertEquals(List.of("adSpace", "request APPNEXUS", "request EMPTY", "response EMPTY"), counted.subList(0, 4));
        AATKit.setNetworkEnabled(AdNetwork.EMPTY, false);
        // With EMPTY switched off and APPNEXUS giving nothing, this reload finds no ad and the
        // last event is noAd.
        assertTrue(AATKit.reloadPlacement(id, true));
        shadowOf(Looper.getMainLooper()).idle();
        AATKit.setNetworkEnabled(AdNetwork.EMPTY, true);
        assertEquals("noAd " + id, events.get(events.size() - 1));
    }

    @Test
    public void targetingOfThePlacementOrElseOfTheServerReachesTheNetworksAllowedIt() {
        int id = AATKit.createPlacement("banner", PlacementSize.Banner320x53, null);
        AATKit.reloadPlacement(id);
        BannerPlacementLayout view = (BannerPlacementLayout) AATKit.getPlacementView(id);
        assertEquals(List.of("server"), view.getAd().getTargetingInformation().getKeywordTargetingMap().get("k"));
        assertEquals("https://server", view.getAd().getTargetingInformation().getContentTargetingUrl());
        // Values set on the placement replace the server's from the next reload on.
        AATKit.setTargetingInfo(id, java.util.Map.of("k", List.of("app")));
        AATKit.setContentTargetingUrl(id, "https://app");
        AATKit.reloadPlacement(id);
        assertEquals(List.of("app"), view.getAd().getTargetingInformation().getKeywordTargetingMap().get("k"));
        assertEquals("https://app", view.getAd().getTargetingInformation().getContentTargetingUrl());
        // Once any network is listed for keyword targeting, only listed networks get keywords, so
        // the EMPTY banner's ad from this reload has no keyword map at all.
        AATKit.addAdNetworkForKeywordTargeting(AdNetwork.ADMOB);
        AATKit.reloadPlacement(id);
        AATKit.removeAdNetworkForKeywordTargeting(AdNetwork.ADMOB);
        assertNull(view.getAd().getTargetingInformation().getKeywordTargetingMap());
    }

    @Test
    public void fullscreenShowsOnceAndKeepsItsFrequencyCap() {
        int id = AATKit.createPlacement("fullscreen", PlacementSize.Fullscreen, new AATKitTest.CountingListener(counted));
        assertFalse(AATKit.showPlacement(id));
        assertTrue(AATKit.reloadPlacement(id));
        assertTrue(AATKit.hasAdForPlacement(id));
        // A second reload while an unshown ad is held returns false.
        assertFalse(AATKit.reloadPlacement(id));
        // The show completes within the call: pause and resume follow haveAd and empty before it
        // returns.
        assertTrue(AATKit.showPlacement(id));
        assertEquals(List.of("haveAd " + id, "empty " + id, "pause " + id, "resume " + id), events);
        assertTrue(counted.contains("impression EMPTY"));
        assertFalse(AATKit.hasAdForPlacement(id));
        // With frequency cap 1 over period 60, the next ad still loads, but after the one show the
        // cap is reached and showPlacement refuses.
        assertTrue(AATKit.reloadPlacement(id));
        assertTrue(AATKit.isFrequencyCapReachedForPlacement(id));
        assertFalse(AATKit.showPlacement(id));
    }

    @Test
    public void anAdMobFullscreenShowsAgainWhenTheAppCameBackBeforeTheAdSaidItClosed() {
        int id = AATKit.createPlacement("admob", PlacementSize.Fullscreen, null);
        // Each round loads and shows, then runs single main-looper tasks only until that round's
        // pause is recorded. The ad's close callback is therefore still queued when the activity
        // pauses and resumes, and idling afterwards delivers it. In round 1 the loop runs until
        // the second pause. Two pauses at the end mean the second show was not refused.
        for (int round = 0; round < 2; round++) {
            AATKit.reloadPlacement(id);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("round " + round, AATKit.showPlacement(id));
            while (Collections.frequency(events, "pause " + id) == round && !shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask(); // until the ad is on the screen, whatever else is queued
            }
            AATKit.onActivityPause(activity);
            AATKit.onActivityResume(activity);
            shadowOf(Looper.getMainLooper()).idle(); // then the SDK says it closed
        }
        assertEquals(2, Collections.frequency(events, "pause " + id));
    }

    @Test
    public void rewardedVideoGivesItsRewardToTheDelegate() {
        int id = AATKit.createPlacement("rewarded", PlacementSize.RewardedVideo, null);
        AATKit.reloadPlacement(id);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), AATKit.hasAdForPlacement(id));
        assertTrue(AATKit.showPlacement(id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("reward " + id));
    }

    @Test
    public void autoReloadedFullscreenLoadsTheNextAdAfterEachShow() {
        int id = AATKit.createAppOpenAdPlacement("appopen", null);
        // An auto-reloaded app-open placement has an ad straight away, and another one right after
        // it is shown.
        AATKit.startPlacementAutoReload(id);
        assertTrue(AATKit.hasAdForPlacement(id));
        assertTrue(AATKit.showPlacement(id));
        assertTrue(AATKit.hasAdForPlacement(id));
        // preparePromo uses the promo rule, which is capped at 1. The first showPromo(false)
        // shows, the second is refused, and showPromo(true) shows despite the reached cap.
        AATKit.preparePromo();
        assertTrue(AATKit.showPromo(false));
        assertFalse(AATKit.showPromo(false)); // its frequency cap is reached
        assertTrue(AATKit.showPromo(true));
    }

    @Test
    public void startingARunningAutoReloadAgainLoadsNoSooner() {
        int id = AATKit.createPlacement("fullscreen", PlacementSize.Fullscreen, null);
        // EMPTY is the placement's only network, so with it off each load ends in noAd. The second
        // start must not begin another load, so exactly one noAd arrives.
        AATKit.setNetworkEnabled(AdNetwork.EMPTY, false);
        AATKit.startPlacementAutoReload(id);
        AATKit.startPlacementAutoReload(id); // as the game does on each noAd
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("noAd " + id), events);
    }

    @Test
    public void multiSizeBannerHandsEachBannerToTheDelegateInItsOwnLayout() {
        int id = AATKit.createPlacement("multi", PlacementSize.MultiSizeBanner, null);
        assertNull(AATKit.getPlacementView(id));
        assertTrue(AATKit.reloadPlacement(id, true));
        // A multi-size banner has no view of its own; each banner goes to
        // aatkitHaveAdForPlacementWithBannerView in a new layout 300 dp wide. At density 1.5, for
        // example, the event reads bannerView plus the id and 450.
        int width = Math.round(300 * application.getResources().getDisplayMetrics().density);
        assertEquals("bannerView " + id + " " + width, events.get(0));
    }

    @Test
    public void bannerCacheFillsWhileTheActivityIsResumed() {
        BannerCache cache = new BannerCache(new BannerCacheConfiguration("cache", 2));
        BannerRequest request = new BannerRequest(null);
        request.setContentTargetingUrl("https://cache");
        // The request's content targeting URL reaches the banner that is consumed next.
        cache.updateRequestConfiguration(request, true);
        BannerPlacementLayout banner = cache.consume(true);
        assertEquals("https://cache", banner.getAd().getTargetingInformation().getContentTargetingUrl());
        // One banner was taken while resumed and the cache refilled to 2. While paused, those 2
        // can still be consumed but nothing more is loaded, so the third consume returns null.
        AATKit.onActivityPause(activity);
        assertNotNull(cache.consume(true));
        assertNotNull(cache.consume(true));
        assertNull(cache.consume(true));
        cache.destroy();
        assertNotNull(AATKit.getPlacementView(AATKit.createPlacement("cache", PlacementSize.Banner320x53, null)));
    }

    @Test
    public void aBannerRequestMadeBeforeTheResumeLoadsOnTheResume() {
        // Created directly and marked as configured, then asked for an ad before its own onResume.
        // The request completes with one non-null layout only once onResume runs and the looper
        // idles.
        BannerPlacementImplementation placement = new BannerPlacementImplementation("cache", application, null);
        placement.configsFinishedDownloading();
        List<BannerPlacementLayout> layouts = new ArrayList<>();
        placement.requestAd(new BannerRequest(null), (layout, error) -> layouts.add(layout));
        placement.onResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, layouts.size());
        assertNotNull(layouts.get(0));
    }

    @Test
    public void consentStopsTheNetworksOfTheNoConsentStopSet() {
        // The TC values are written to the default preferences under the IABTCF keys. With consent
        // withheld and EMPTY in the no-consent stop set, the banner's only network is stopped and
        // the load ends in noAd.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString("IABTCF_TCString", "CP-no-consent").putString("IABTCF_PurposeConsents", "0000000000").commit();
        SimpleConsent consent = new SimpleConsent(NonIABConsent.WITHHELD);
        consent.setNoConsentNetworkStopSet(EnumSet.of(AdNetwork.EMPTY));
        AATKitRuntimeConfiguration runtimeConfiguration = new AATKitRuntimeConfiguration();
        runtimeConfiguration.setConsent(consent);
        AATKit.reconfigure(runtimeConfiguration);
        int id = AATKit.createPlacement("banner", PlacementSize.Banner320x53, null);
        AATKit.reloadPlacement(id);
        assertEquals(List.of("noAd " + id), events);
        consent.setNoConsentNetworkStopSet(Collections.emptySet());
    }
}
