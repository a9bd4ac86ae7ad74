/*
 * Each test gets a Robolectric activity set as UnityPlayer.currentActivity and a bridge from
 * AATKitActivity.instance(); afterwards the process-wide SDK state is torn down so no test leaks
 * into the next. The order in startUnity matters: the cached sInstance is cleared and
 * currentActivity is assigned before the bridge is obtained. Subclasses call init with a JSON
 * config, which gets the fixed rules merged in. They then read what the bridge reported through
 * sent, which filters the shared UnityPlayer.messages by method. idle and await run the main
 * looper so that posted callbacks are delivered before assertions.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.taltator.addapptr.internal.Version;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What Unity does for the bridge's tests: an activity as UnityPlayer.currentActivity, a fresh
 * AATKitActivity.instance(), and the messages that come back through UnityPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class UnityHost {
    /**
     * sent builds its prefix from this name and init passes it to aatkitInit, so messages only
     * match when both use the same value.
     */
    static final String OBJECT = "AATKit";
    /**
     * Defines four placements: two EMPTY banners of different sizes, a REWARDED one whose adId
     * carries the "RewardedVideo:" prefix, and an EMPTY fullscreen whose entry in the placements
     * block sets a frequencyCap of 1 per frequencyCapPeriod of 3600.
     */
    static final String RULES = "{\"placements\": {\"Interstitial\": {\"frequencyCap\": 1, \"frequencyCapPeriod\": 3600}},"
            + "\"rules\": ["
            + "{\"placement\": \"Banner\", \"type\": \"BANNER\", \"network\": \"EMPTY\", \"adId\": \"b\", \"bannerSize\": \"Banner320x53\"},"
            + "{\"placement\": \"Multi\", \"type\": \"BANNER\", \"network\": \"EMPTY\", \"adId\": \"m\", \"bannerSize\": \"Banner300x250\"},"
            + "{\"placement\": \"Rewarded\", \"type\": \"REWARDED\", \"network\": \"ADMOB\", \"adId\": \"RewardedVideo:r\"},"
            + "{\"placement\": \"Interstitial\", \"type\": \"FULLSCREEN\", \"network\": \"EMPTY\", \"adId\": \"f\"}]}";

    Activity activity;
    AATKitActivity bridge;
    /**
     * Saved in startUnity and written back in stopUnity, because these Version fields are static
     * and outlive a single test.
     */
    private String versionName;
    private String fullVersionName;

    @Before
    public void startUnity() throws Exception {
        // sInstance is private and static, so reflection is the only way to clear it; without
        // this, instance() could hand back the bridge of an earlier test whose activity is gone.
        Field instance = AATKitActivity.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        versionName = Version.NAME;
        fullVersionName = Version.FULL_NAME;
        // messages is a static list that every test appends to; clearing it keeps sent from
        // returning payloads left by earlier tests.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        bridge = AATKitActivity.instance();
    }

    @After
    public void stopUnity() {
        // Everything undone here is process-wide: the bridge, the SDK, per-network enablement and
        // targeting. A test that disabled a network or set targeting would otherwise change the
        // next one.
        bridge.aatkitOnDestroy();
        AATKit.destroy();
        // Re-enables every AdNetwork value, not only those a test touched, so no test needs to
        // remember what it switched off.
        for (AdNetwork network : AdNetwork.values()) {
            AATKit.setNetworkEnabled(network, true);
        }
        AATKit.setTargetingInfo(null);
        AATKit.setContentTargetingUrl(null);
        // The bridge's init appends the plugin's version once per process; other tests expect the SDK's own.
        Version.NAME = versionName;
        Version.FULL_NAME = fullVersionName;
    }

    /**
     * Init with the test rules, no download, no debug shake, plus the given keys.
     */
    void init(JSONObject config) throws Exception {
        // InitialRules is always overwritten with RULES, while the other two keys are only
        // defaulted. A test can therefore pass its own ShouldSkipRules or UseDebugShake, but never
        // its own rules.
        config.put("InitialRules", RULES);
        if (!config.has("ShouldSkipRules")) {
            config.put("ShouldSkipRules", true);
        }
        if (!config.has("UseDebugShake")) {
            config.put("UseDebugShake", false);
        }
        bridge.aatkitInit(OBJECT, config.toString());
    }

    /**
     * @return the payloads of the messages sent to this method, oldest first
     */
    static List<String> sent(String method) {
        List<String> payloads = new ArrayList<>();
        // For method "m" the prefix is "AATKit.m(". A message "AATKit.m(Banner)" then yields
        // "Banner": the prefix is cut off, and so is the last character, taken to be the closing
        // parenthesis.
        String prefix = OBJECT + "." + method + "(";
        for (String message : UnityPlayer.messages) {
            if (message.startsWith(prefix)) {
                payloads.add(message.substring(prefix.length(), message.length() - 1));
            }
        }
        return payloads;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls against a 10000 ms wall-clock deadline. The condition is checked before the first
     * idle, so one that already holds returns at once. Otherwise each round runs the main looper
     * and sleeps 10 ms. On timeout the assertion fails with every recorded message in its text.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out, messages: " + UnityPlayer.messages, System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    /**
     * Resolves the placement name to its id first, because getPlacementView takes an id.
     */
    View view(String placementName) {
        return AATKit.getPlacementView(AATKit.getPlacementIdForName(placementName));
    }

    /**
     * The activity's android.R.id.content frame, the container that views placed on the activity
     * end up under.
     */
    ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }
}
