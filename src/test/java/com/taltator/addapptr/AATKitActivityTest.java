/*
 * Robolectric tests that cover the ad bridge's calls end to end: configuration parsing, lifecycle
 * forwarding, placement creation and sizing, loading and showing ads, banner layout, counting
 * callbacks, network switches and debug output. Each test calls init with a JSON configuration and
 * then drives the bridge as the Unity side would. Results are checked in three ways: return
 * values, messages sent back by name, and state read directly from AATKit, AdController or the
 * view tree. Ad loads finish after the call returns, so tests await the message a load produces
 * before any step that needs an ad to be present.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.taltator.addapptr.internal.AdServer;
import com.taltator.addapptr.internal.module.LocationUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

import adserver.StandInAdServer;

/**
 * The bridge's jobs as Unity calls them: init and reconfigure, lifecycle, placements, ads, banner
 * views, counts, networks and debug.
 */
public class AATKitActivityTest extends UnityHost {

    @Test
    public void initReadsItsKeysAndReconfigureTheRuntimeOnes() throws Exception {
        // Before init, every placement call returns null, and a malformed configuration must leave
        // the bridge in that state.
        assertNull(bridge.aatkitCreatePlacement("Banner", 0));
        bridge.aatkitInit(OBJECT, "{not json");
        assertNull("a malformed configuration leaves the bridge uninitialised", bridge.aatkitCreatePlacement("Banner", 0));

        // These keys are read at init. The bundle id and test account appear in the debug info,
        // and NonIABConsent 0 reads back as OBTAINED with consent not required.
        init(new JSONObject().put("AlternativeBundleId", "com.example.unity").put("TestModeAccountId", 42)
                .put("ConsentRequired", false).put("Consent", new JSONObject().put("Type", 2).put("NonIABConsent", 0)));
        assertEquals(Arrays.asList("false"), sent("ObtainedAdRules"));
        String info = bridge.aatkitGetDebugInfo();
        assertTrue(info, info.contains("Bundle id: com.example.unity") && info.contains("Test account: 42")
                && info.contains("Rules from: initial") && info.contains("nonIABConsent=OBTAINED}, required: false"));

        // The permission is granted before reconfiguring, and geo tracking is confirmed off until
        // UseGeoLocation turns it on.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(LocationUtils.isGeoTrackingEnabled());
        bridge.aatkitReconfigureUsingConfiguration("{\"UseGeoLocation\": true, \"ConsentRequired\": true, \"Consent\": {\"Type\": 2, \"NonIABConsent\": 2}}");
        // The malformed reconfiguration is ignored: the debug info still shows the valid call
        // before it, with NonIABConsent 2 as WITHHELD and consent required.
        bridge.aatkitReconfigureUsingConfiguration("{not json");
        info = bridge.aatkitGetDebugInfo();
        assertTrue(info, info.contains("nonIABConsent=WITHHELD}, required: true"));
        assertTrue(LocationUtils.isGeoTrackingEnabled());
    }

    @Test
    public void initAsksTheServerForTheTestAccountsRulesOnTheChosenPlatformAndReportsAreSent() throws Exception {
        StandInAdServer server = new StandInAdServer(0);
        try {
            // The app's manifest metadata is edited so the SDK reads the local server's URL under
            // AdServer.SERVER_URL_METADATA_TAG.
            ApplicationInfo info = shadowOf(activity.getPackageManager())
                    .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
            info.metaData = new Bundle();
            info.metaData.putString(AdServer.SERVER_URL_METADATA_TAG, server.getUrl());
            // Rules are filed under "account-7" to match TestModeAccountId 7. With ShouldSkipRules
            // false, "true" is reported once those rules arrive.
            server.putRules("account-7", RULES);
            init(new JSONObject().put("ShouldSkipRules", false).put("TestModeAccountId", 7).put("Platform", 1));
            await(() -> sent("ObtainedAdRules").contains("true"));
            String query = server.getRulesRequests().get(0);
            // The first rules request must carry the test account and the platform name chosen by
            // Platform 1.
            assertTrue(query, query.contains("testAccount=7") && query.contains("platform=HUAWEI"));

            bridge.aatkitCreatePlacement("Banner", 0);
            bridge.aatkitReloadPlacement("Banner");
            // Pausing sends reports, and the first report must name the placement that was
            // reloaded.
            bridge.aatkitOnPause();
            await(() -> !sent("onReportsSent").isEmpty());
            assertTrue(sent("onReportsSent").get(0).contains("Banner"));
        } finally {
            // The server is stopped in finally so a failed assertion does not leave it running for
            // later tests.
            server.stop();
        }
    }

    @Test
    public void lifecycleStopsAndRestartsAutoReloadAndDestroyEndsTheSdk() throws Exception {
        // Calling resume before init must not fail.
        bridge.aatkitOnResume();
        init(new JSONObject());
        bridge.aatkitCreatePlacement("Banner", 0);
        bridge.aatkitStartPlacementAutoReload("Banner");
        assertTrue(bridge.aatkitGetDebugInfo().contains("auto-reload"));
        // Pause stops the placement's auto-reload and resume starts it again; the debug info lists
        // auto-reload only while it runs.
        bridge.aatkitOnPause();
        assertFalse(bridge.aatkitGetDebugInfo().contains("auto-reload"));
        bridge.aatkitOnResume();
        assertTrue(bridge.aatkitGetDebugInfo().contains("auto-reload"));

        // Destroy shuts the SDK down, after which placement calls return null just as before the
        // first init.
        bridge.aatkitOnDestroy();
        assertFalse(AATKit.isInitialized());
        assertNull(bridge.aatkitCreatePlacement("Banner", 0));
        init(new JSONObject());
        // At the default density a type 0 banner is 320x53 pixels.
        assertEquals("320x53", bridge.aatkitCreatePlacement("Banner", 0));
        assertFalse("destroy forgot which placements auto-reloaded", bridge.aatkitGetDebugInfo().contains("auto-reload"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void placementsOfEachSizeAnswerTheirSizeInPixels() throws Exception {
        init(new JSONObject());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        String display = metrics.widthPixels + "x" + metrics.heightPixels;
        assertEquals("640x106", bridge.aatkitCreatePlacement("B0", 0));
        assertEquals("1536x180", bridge.aatkitCreatePlacement("B1", 1));
        assertEquals("600x500", bridge.aatkitCreatePlacement("B2", 2));
        // On a phone, type 10 gets the same size as type 0.
        assertEquals("640x106", bridge.aatkitCreatePlacement("Auto", 10));
        // Fullscreen and rewarded placements report the full display size in pixels, while the
        // multi-size and native placements report 0x0.
        assertEquals(display, bridge.aatkitCreatePlacement("Fullscreen", 3));
        assertEquals(display, bridge.aatkitCreatePlacement("Rewarded", 7));
        assertEquals("0x0", bridge.aatkitCreatePlacement("Multi", 6));
        assertEquals("0x0", bridge.aatkitCreatePlacement("Native", 4));
        bridge.aatkitCreateAppOpenAdPlacement("AppOpen");
        for (String banner : new String[]{"B0", "B1", "B2", "Auto"}) {
            // Each banner's view is added directly into the content view when the placement is
            // created.
            assertSame(banner, content(), view(banner).getParent());
        }
        assertNull(view("Fullscreen"));
        assertNotEquals(-1, AATKit.getPlacementIdForName("AppOpen"));
        // The native placement cannot be found by name, but the app-open placement can.
        assertEquals(-1, AATKit.getPlacementIdForName("Native"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void autoBannerOnATabletTakesTheLeaderboard() throws Exception {
        init(new JSONObject());
        // On this large landscape screen at the default density, type 10 gets 768x90 instead of
        // the phone's 320x53.
        assertEquals("768x90", bridge.aatkitCreatePlacement("Auto", 10));
    }

    @Test
    public void fullscreenReloadsShowsAndReachesItsFrequencyCap() throws Exception {
        init(new JSONObject());
        bridge.aatkitCreatePlacement("Interstitial", 3);
        // Reloading an unknown name returns false, and no ad is present before the first reload.
        assertFalse(bridge.aatkitReloadPlacement("Unknown"));
        assertFalse(bridge.aatkitHasAdForPlacement("Interstitial"));
        assertTrue(bridge.aatkitReloadPlacement("Interstitial"));
        // The test waits for OnHaveAd before checking hasAd, because loading finishes after reload
        // returns.
        await(() -> sent("OnHaveAd").contains("Interstitial"));
        assertTrue(bridge.aatkitHasAdForPlacement("Interstitial"));
        assertFalse(bridge.aatkitIsFrequencyCapReachedForPlacement("Interstitial"));

        assertTrue(bridge.aatkitShowPlacement("Interstitial"));
        idle();
        // One show sends pause, resume and showing-empty once each, and that single show is enough
        // to reach the cap.
        assertEquals(Arrays.asList("Interstitial"), sent("OnPauseForAd"));
        assertEquals(Arrays.asList("Interstitial"), sent("OnResumeAfterAd"));
        assertEquals(Arrays.asList("Interstitial"), sent("OnShowingEmpty"));
        assertTrue(bridge.aatkitIsFrequencyCapReachedForPlacement("Interstitial"));
        // A forced reload still loads an ad, but the cap keeps the next show from succeeding.
        assertTrue(bridge.aatkitReloadPlacementForced("Interstitial", true));
        await(() -> bridge.aatkitHasAdForPlacement("Interstitial"));
        assertFalse("the cap holds", bridge.aatkitShowPlacement("Interstitial"));
    }

    @Test
    public void rewardedShowEarnsTheIncentive() throws Exception {
        init(new JSONObject());
        bridge.aatkitCreatePlacement("Rewarded", 7);
        bridge.aatkitReloadPlacement("Rewarded");
        await(() -> sent("OnHaveAd").contains("Rewarded"));
        assertTrue(bridge.aatkitShowPlacement("Rewarded"));
        await(() -> !sent("OnUserEarnedIncentive").isEmpty());
        // The incentive arrives as JSON with the placement name and a Reward object that holds
        // Name and Value.
        JSONObject incentive = new JSONObject(sent("OnUserEarnedIncentive").get(0));
        assertEquals("Rewarded", incentive.getString("PlacementName"));
        assertTrue(incentive.toString(), incentive.getJSONObject("Reward").has("Name") && incentive.getJSONObject("Reward").has("Value"));
    }

    @Test
    public void autoReloadRunsWithItsIntervalUntilStopped() throws Exception {
        init(new JSONObject());
        bridge.aatkitCreatePlacement("Banner", 0);
        bridge.aatkitStartPlacementAutoReloadWithSeconds("Banner", 45);
        // The chosen interval appears in the debug info as "auto-reload 45 s". Changing the
        // interval while auto-reload runs updates it to 60.
        assertTrue(bridge.aatkitGetDebugInfo().contains("auto-reload 45 s"));
        await(() -> sent("OnHaveAd").contains("Banner"));
        bridge.aatkitSetPlacementAutoreloadInterval("Banner", 60);
        assertTrue(bridge.aatkitGetDebugInfo().contains("auto-reload 60 s"));
        bridge.aatkitStopPlacementAutoReload("Banner");
        assertFalse(bridge.aatkitGetDebugInfo().contains("auto-reload"));
    }

    @Test
    public void bannerViewIsAddedRemovedAlignedAndPlaced() throws Exception {
        init(new JSONObject());
        bridge.aatkitCreatePlacement("Banner", 0);
        View banner = view("Banner");
        bridge.aatkitStartPlacementAutoReload("Banner");
        // Removing the view detaches it from content and stops auto-reload; adding it back
        // reattaches it and restarts auto-reload.
        bridge.aatkitRemovePlacementFromView("Banner");
        assertNull(banner.getParent());
        assertFalse("removing stops the auto-reload", bridge.aatkitGetDebugInfo().contains("auto-reload"));
        bridge.aatkitAddPlacementToView("Banner");
        assertSame(content(), banner.getParent());
        assertTrue("adding restarts it", bridge.aatkitGetDebugInfo().contains("auto-reload"));

        // Alignment 2 places the banner at top right with no margins.
        bridge.aatkitSetPlacementAlignment("Banner", 2);
        assertParams(banner, Gravity.TOP | Gravity.RIGHT, 0, 0, 0, 0);
        // Alignment 3 with offset (10, -20) gives left margin 10 and bottom margin 20: the
        // negative y moves the bottom-aligned banner up by 20.
        bridge.aatkitSetPlacementAlignmentWithOffset("Banner", 3, 10, -20);
        assertParams(banner, Gravity.BOTTOM | Gravity.LEFT, 10, 0, 0, 20);
        // With alignment 1 in pixels, x -5 becomes right margin 5 and y 6 becomes top margin 6.
        bridge.aatkitSetPlacementAlignmentWithOffsetInPixels("Banner", 1, -5, 6);
        assertParams(banner, Gravity.TOP | Gravity.CENTER, 0, 6, 5, 0);
        // Position (5, 7) anchors the banner at top left. The pixel variant below anchors it at
        // bottom left, so 7 becomes the bottom margin.
        bridge.aatkitSetPlacementPosition("Banner", 5, 7);
        assertParams(banner, Gravity.TOP | Gravity.LEFT, 5, 7, 0, 0);
        bridge.aatkitSetPlacementPositionInPixels("Banner", 5, 7);
        assertParams(banner, Gravity.BOTTOM | Gravity.LEFT, 5, 0, 0, 7);

        // The ad's child view exists only after loading, so the test waits for it before setting
        // content gravity.
        await(() -> ((FrameLayout) banner).getChildCount() > 0);
        bridge.aatkitSetPlacementContentGravity("Banner", 0);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) ((FrameLayout) banner).getChildAt(0).getLayoutParams()).gravity);
        // Values 0 and 7 both leave the child at TOP.
        bridge.aatkitSetPlacementContentGravity("Banner", 7);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) ((FrameLayout) banner).getChildAt(0).getLayoutParams()).gravity);
    }

    private static void assertParams(View view, int gravity, int left, int top, int right, int bottom) {
        // Comparing all five values as one list makes a failure report every value at once.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(gravity, left, top, right, bottom),
                Arrays.asList(params.gravity, params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
    }

    @Test
    public void multiSizeBannerComesAsItsOwnViewPlacedWhereUnityAsked() throws Exception {
        init(new JSONObject());
        assertEquals("0x0", bridge.aatkitCreatePlacement("Multi", 6));
        bridge.aatkitSetMultiSizePosition("Multi", 12, 34);
        bridge.aatkitReloadPlacement("Multi");
        await(() -> sent("OnHaveAdOnMultiSizeBanner").contains("Multi"));
        // The multi-size banner arrives as a new view appended to content, so the last child is
        // the one taken.
        View first = content().getChildAt(content().getChildCount() - 1);
        assertTrue(first instanceof BannerPlacementLayout);
        // Position (12, 34), set before the load, applies to the view when it arrives.
        assertParams(first, Gravity.TOP | Gravity.LEFT, 12, 34, 0, 0);

        // Alignment 4 with y -30 gives bottom center with a bottom margin of 30.
        bridge.aatkitSetMultiSizeAlignmentWithOffset("Multi", 4, 0, -30);
        assertParams(first, Gravity.BOTTOM | Gravity.CENTER, 0, 0, 0, 30);
        // A forced reload replaces the view: the old view is detached, and the new one keeps the
        // alignment set earlier.
        bridge.aatkitReloadPlacementForced("Multi", true);
        await(() -> sent("OnHaveAdOnMultiSizeBanner").size() == 2);
        View second = content().getChildAt(content().getChildCount() - 1);
        assertNotEquals(first, second);
        assertNull("the old banner is gone", first.getParent());
        assertParams(second, Gravity.BOTTOM | Gravity.CENTER, 0, 0, 0, 30);
        // Alignment 0 resets the banner to top left with no margins.
        bridge.aatkitSetMultiSizeAlignment("Multi", 0);
        assertParams(second, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0);
        bridge.aatkitOnDestroy();
        assertNull("destroy takes the banner away", second.getParent());

        init(new JSONObject());
        // A multi-size placement with no position set appears at bottom center with no margins.
        bridge.aatkitCreatePlacement("Banner", 6);
        bridge.aatkitReloadPlacement("Banner");
        await(() -> sent("OnHaveAdOnMultiSizeBanner").contains("Banner"));
        assertParams(content().getChildAt(content().getChildCount() - 1), Gravity.BOTTOM | Gravity.CENTER, 0, 0, 0, 0);
    }

    @Test
    public void countsAndImpressionsReachUnity() throws Exception {
        init(new JSONObject());
        bridge.aatkitCreatePlacement("Interstitial", 3);
        bridge.aatkitSetImpressionListener("Interstitial");
        bridge.aatkitReloadPlacement("Interstitial");
        await(() -> bridge.aatkitHasAdForPlacement("Interstitial"));
        bridge.aatkitShowPlacement("Interstitial");
        idle();
        // The request, response and impression counts each carry the placement name and network
        // index 11 as JSON.
        String network = "{\"PlacementName\":\"Interstitial\",\"AdNetwork\":11}";
        assertTrue(sent("countedAdSpace").contains("Interstitial"));
        assertEquals(network, sent("countedRequest").get(0));
        assertEquals(network, sent("countedResponse").get(0));
        assertEquals(network, sent("countedImpression").get(0));
        // The impression listener's message carries the same placement and network.
        JSONObject impression = new JSONObject(sent("didCountImpression").get(0));
        assertEquals("Interstitial", impression.getString("PlacementName"));
        assertEquals(11, impression.getInt("AdNetwork"));
    }

    @Test
    public void networksMutingDebugScreenAndVersion() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the debug shake has a sensor on which to register its
        // listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        init(new JSONObject().put("UseDebugShake", true));
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        // Index 12 switches AdNetwork.FACEBOOK off, while network 1 stays on.
        bridge.aatkitSetNetworkEnabled(12, false);
        assertFalse(bridge.aatkitIsNetworkEnabled(12));
        assertFalse(AATKit.isNetworkEnabled(AdNetwork.FACEBOOK));
        assertTrue(bridge.aatkitIsNetworkEnabled(1));
        bridge.aatkitSetNetworkEnabled(12, true);
        assertTrue(AATKit.isNetworkEnabled(AdNetwork.FACEBOOK));
        bridge.aatkitSetNetworkEnabled(28, false); // UNKNOWN: no network, nothing changes
        assertTrue(bridge.aatkitIsNetworkEnabled(1));
        // With network 11 disabled (the network the counts test saw serve the interstitial), the
        // interstitial reload ends in OnNoAd.
        bridge.aatkitSetNetworkEnabled(11, false);
        bridge.aatkitCreatePlacement("Interstitial", 3);
        bridge.aatkitReloadPlacement("Interstitial");
        await(() -> sent("OnNoAd").contains("Interstitial"));

        bridge.aatkitMuteVideoAds(true);
        assertTrue(AdController.areVideoAdsMuted());
        bridge.aatkitMuteVideoAds(false);
        assertFalse(AdController.areVideoAdsMuted());

        // Turning the shake off unregisters the sensor listener, and turning it on registers it
        // again.
        bridge.aatkitSetDebugShakeEnabled(false);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        bridge.aatkitSetDebugShakeEnabled(true);
        assertFalse(shadowOf(sensors).getListeners().isEmpty());

        bridge.aatkitSetDebugEnabled();
        // The version string combines the bridge's version with AATKit's own, and the debug info
        // is passed through unchanged.
        assertEquals("2.24.3 (internal " + AATKit.getVersion() + ")", bridge.aatkitGetVersion());
        assertEquals(AATKit.getDebugInfo(), bridge.aatkitGetDebugInfo());
    }
}
