package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.taltator.addapptr.internal.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.StandInAdServer;

/**
 * The facade's jobs as the game and the Unity bridge call them, against the stand-in ads server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AATKitTest {
    static final String RULES = "{\"rules\": ["
            + "{\"placement\": \"banner\", \"type\": \"BANNER\", \"network\": \"EMPTY\", \"adId\": \"b\", \"bannerSize\": \"Banner320x53\"},"
            + "{\"placement\": \"fullscreen\", \"type\": \"FULLSCREEN\", \"network\": \"EMPTY\", \"adId\": \"f\"}]}";

    private StandInAdServer server;
    private Application application;
    private final List<String> events = new ArrayList<>();

    /**
     * The app's delegate: writes down each callback.
     */
    final AATKit.Delegate delegate = new AATKit.Delegate() {
        @Override public void aatkitHaveAd(int placementId) { events.add("haveAd " + placementId); }
        @Override public void aatkitNoAd(int placementId) { events.add("noAd " + placementId); }
        @Override public void aatkitPauseForAd(int placementId) { events.add("pause " + placementId); }
        @Override public void aatkitResumeAfterAd(int placementId) { events.add("resume " + placementId); }
        @Override public void aatkitShowingEmpty(int placementId) { events.add("empty " + placementId); }
        @Override public void aatkitObtainedAdRules(boolean fromTheServer) { events.add("rules " + fromTheServer); }
        @Override public void aatkitUnknownBundleId() { events.add("unknownBundleId"); }
        @Override public void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout view) {
            events.add("bannerView " + placementId);
        }
        @Override public void aatkitUserEarnedIncentive(int placementId, AATKitReward reward) {
            events.add("reward " + placementId + " " + (reward == null ? null : reward.getName()));
        }
    };

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        server = new StandInAdServer(0);
        ApplicationInfo info = shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(AdServer.SERVER_URL_METADATA_TAG, server.getUrl());
    }

    @After
    public void tearDown() {
        AATKit.destroy();
        server.stop();
    }

    void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out, events: " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void gameInitLoadsTheTestAccountsRulesAndCreatesItsPlacements() throws Exception {
        server.putRules("account-42", RULES);
        AATKit.init(application, delegate);
        AATKit.enableTestMode(42);
        assertTrue(AATKit.isInitialized());
        int banner = AATKit.createPlacement("banner", PlacementSize.Banner320x53);
        int fullscreen = AATKit.createPlacement("fullscreen", PlacementSize.Fullscreen);
        assertNotEquals(banner, fullscreen);
        assertNotNull(AATKit.getPlacementView(banner));
        assertEquals(null, AATKit.getPlacementView(fullscreen));
        await(() -> events.contains("rules true"));
        assertTrue(server.getRulesRequests().get(0).contains("testAccount=42"));
        assertTrue(AATKit.getFullVersion().startsWith(AATKit.getVersion()));
        AATKit.preparePromo();
        assertFalse(AATKit.showPromo(false));
    }

    @Test
    public void bridgeInitTakesInitialRulesAndHearsOfAnUnknownApp() throws Exception {
        AATKitConfiguration configuration = new AATKitConfiguration(application);
        configuration.setDelegate(delegate);
        configuration.setInitialRules(RULES);
        AATKit.init(configuration);
        assertEquals("rules false", events.get(0));
        int id = AATKit.createPlacement("fullscreen", PlacementSize.Fullscreen, null);
        assertEquals(id, AATKit.getPlacementIdForName("fullscreen"));
        assertEquals(-1, AATKit.getPlacementIdForName("none"));
        await(() -> events.contains("unknownBundleId"));
    }

    @Test
    public void serverRulesAreCachedForTheNextStartWithoutTheServer() throws Exception {
        server.putRules(application.getPackageName(), RULES);
        AATKit.init(application, delegate);
        await(() -> events.contains("rules true"));
        AATKit.destroy();
        server.stop();
        events.clear();
        AATKit.init(application, delegate);
        assertEquals(List.of("rules false"), events);
        AATKit.onActivityResume(Robolectric.buildActivity(Activity.class).setup().get());
        int id = AATKit.createPlacement("banner", PlacementSize.Banner320x53);
        assertTrue(AATKit.reloadPlacement(id));
        assertTrue(events.contains("haveAd " + id));
    }

    @Test
    public void countsReachTheListenerAndTheServersReport() throws Exception {
        List<String> sent = new ArrayList<>();
        List<String> counted = new ArrayList<>();
        AATKitConfiguration configuration = new AATKitConfiguration(application);
        configuration.setInitialRules("{\"options\": [\"LOGLOAD\"], " + RULES.substring(1));
        configuration.setShouldSkipRules(true);
        configuration.setReportsDelegate(sent::add);
        AATKit.init(configuration);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AATKit.onActivityResume(activity);
        int id = AATKit.createPlacement("banner", PlacementSize.Banner320x53, new CountingListener(counted));
        AATKit.reloadPlacement(id);
        assertTrue(counted.toString(), counted.contains("adSpace"));
        AATKit.onActivityPause(activity);
        await(() -> !sent.isEmpty() && !server.getLogLines().isEmpty());
        assertEquals(1, server.getReports().size());
        assertTrue(server.getLogLines().toString(), server.getLogLines().get(0).startsWith("LoadAd called for placement:banner"));
        assertTrue(server.getReports().get(0), server.getReports().get(0).contains("banner\t-\t1\t"));
    }

    /**
     * A StatisticsListener that writes down each count.
     */
    static final class CountingListener implements AATKit.StatisticsListener {
        private final List<String> counted;

        CountingListener(List<String> counted) {
            this.counted = counted;
        }

        @Override public void countedAdSpace() { counted.add("adSpace"); }
        @Override public void countedRequest(AdNetwork network) { counted.add("request " + network); }
        @Override public void countedResponse(AdNetwork network) { counted.add("response " + network); }
        @Override public void countedImpression(AdNetwork network) { counted.add("impression " + network); }
        @Override public void countedVimpression(AdNetwork network) { counted.add("vimpression " + network); }
        @Override public void countedDirectDealImpression(AdNetwork network) { counted.add("directDeal " + network); }
        @Override public void countedClick(AdNetwork network) { counted.add("click " + network); }
    }
}
