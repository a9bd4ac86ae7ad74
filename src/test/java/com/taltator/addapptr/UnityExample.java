/*
 * Drives the Unity bridge as a game would, printing each return value instead of asserting.
 * UnityPlayer.currentActivity is set before AATKitActivity.instance() is fetched. Then init takes
 * a JSON configuration, placements are created, loaded and shown, and a pause and resume runs. The
 * main looper is idled after each load or show so posted callbacks run.
 */
package com.taltator.addapptr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Unity's part and no more: the host's activity becomes UnityPlayer.currentActivity, then the calls a
 * Unity game makes on the bridge; UnityPlayer prints each message that comes back. Run it with
 * mvn -B -q test -Dtest=UnityExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnityExample {
    /**
     * The placement names Banner, Rewarded and Interstitial must match the names passed to
     * aatkitCreatePlacement.
     */
    private static final String RULES = "{\"rules\": ["
            + "{\"placement\": \"Banner\", \"type\": \"BANNER\", \"network\": \"EMPTY\", \"adId\": \"b\", \"bannerSize\": \"Banner320x53\"},"
            + "{\"placement\": \"Rewarded\", \"type\": \"REWARDED\", \"network\": \"ADMOB\", \"adId\": \"RewardedVideo:r\"},"
            + "{\"placement\": \"Interstitial\", \"type\": \"FULLSCREEN\", \"network\": \"EMPTY\", \"adId\": \"f\"}]}";

    @Test
    public void run() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AATKitActivity aatkit = AATKitActivity.instance();

        // InitialRules and ShouldSkipRules are the JSON form of the settings the other tests make
        // on AATKitConfiguration; Consent is a nested object with numeric Type and NonIABConsent.
        JSONObject config = new JSONObject().put("InitialRules", RULES).put("ShouldSkipRules", true)
                .put("Consent", new JSONObject().put("Type", 2).put("NonIABConsent", 0));
        aatkit.aatkitInit("AATKitGameObject", config.toString());
        System.out.println("version: " + aatkit.aatkitGetVersion());

        System.out.println("Banner size: " + aatkit.aatkitCreatePlacement("Banner", 0));
        System.out.println("Interstitial size: " + aatkit.aatkitCreatePlacement("Interstitial", 3));
        aatkit.aatkitSetPlacementAlignment("Banner", 4);
        aatkit.aatkitStartPlacementAutoReload("Banner");
        System.out.println("reload Interstitial: " + aatkit.aatkitReloadPlacement("Interstitial"));
        idle();
        System.out.println("has ad: " + aatkit.aatkitHasAdForPlacement("Interstitial"));
        System.out.println("show Interstitial: " + aatkit.aatkitShowPlacement("Interstitial"));
        idle();
        System.out.println("Rewarded size: " + aatkit.aatkitCreatePlacement("Rewarded", 7));
        System.out.println("reload Rewarded: " + aatkit.aatkitReloadPlacement("Rewarded"));
        idle();
        System.out.println("show Rewarded: " + aatkit.aatkitShowPlacement("Rewarded"));
        idle();

        aatkit.aatkitOnPause();
        aatkit.aatkitOnResume();
        idle();
        System.out.println(aatkit.aatkitGetDebugInfo());
        // This class has no @After, so aatkitOnDestroy is the last call and ends the run.
        aatkit.aatkitOnDestroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
