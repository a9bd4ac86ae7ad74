/*
 * Robolectric tests that call the ad bridge's consent and targeting methods the way the Unity side
 * does. They check both the SDK state those calls leave and the messages sent back. Each test
 * begins with init and a configuration JSON whose Consent.Type picks the consent flow, and it
 * idles or awaits before asserting on work that completes later. Dialogs are fetched through
 * ShadowDialog and answered by clicking their buttons. Several tests replace
 * UnityPlayer.currentActivity partway through to show that each dialog attaches to the Activity
 * the Unity side holds at the time of the call.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.taltator.addapptr.internal.module.GlobalTargetingInformation;
import com.taltator.addapptr.internal.module.TCF2NetworkStopList;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bridge's consent and targeting jobs as Unity calls them.
 */
public class AATKitActivityConsentTest extends UnityHost {

    /**
     * Builds {"Consent": {"Type": type}}, the smallest configuration that selects a consent flow;
     * tests add further keys to the inner object.
     */
    private static JSONObject consent(int type) throws Exception {
        return new JSONObject().put("Consent", new JSONObject().put("Type", type));
    }

    /**
     * A dialog's context can wrap its Activity, so base contexts are unwrapped until an Activity
     * is reached. The chain must reach one, because every step that is not an Activity is cast to
     * ContextWrapper.
     */
    private static Activity ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    @Test
    public void googleCmpDialogOpensOnTheActivityUnityHasNow() throws Exception {
        init(consent(0));
        // Called right after init, editing reports "Consent form not ready"; the test then waits
        // until the bridge reports that user interface is needed.
        bridge.aatkitEditConsentDialog();
        idle();
        assertEquals(Arrays.asList("Consent form not ready"), sent("OnManagedConsentCMPFailedToShow"));
        await(() -> !sent("OnManagedConsentNeedsUserInterface").isEmpty());

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // The Activity held by the Unity side changes after init, and the dialog must belong to
        // this newer Activity rather than the one present at init.
        UnityPlayer.currentActivity = next;
        assertTrue(bridge.aatkitShowConsentDialogIfNeeded());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(next, ownerOf(dialog));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // In the Type 0 flow, the positive button is reported as Custom.
        assertEquals(Arrays.asList("Custom"), sent("OnManagedConsentCMPFinished"));

        Activity third = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = third;
        bridge.aatkitEditConsentDialog();
        idle();
        assertSame(third, ownerOf(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button is reported as Withheld; messages accumulate through the test, which
        // is why the list has two entries.
        assertEquals(Arrays.asList("Custom", "Withheld"), sent("OnManagedConsentCMPFinished"));
    }

    @Test
    public void oguryCmpAnswersReachUnityAndReloadAsksAgainOnceTheAnswerIsGone() throws Exception {
        JSONObject config = consent(1);
        config.getJSONObject("Consent").put("AssetKeyCMPOgury", "asset");
        init(config);
        // In this flow the need for user interface is reported during init itself, with an empty
        // payload.
        assertEquals(Arrays.asList(""), sent("OnManagedConsentNeedsUserInterface"));
        assertTrue(bridge.aatkitShowConsentDialogIfNeeded());
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Here the positive button is reported as Obtained, unlike the Custom of the Type 0 flow.
        assertEquals(Arrays.asList("Obtained"), sent("OnManagedConsentCMPFinished"));

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = next;
        bridge.aatkitEditConsentDialog();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertSame(next, ownerOf(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Obtained", "Withheld"), sent("OnManagedConsentCMPFinished"));

        bridge.aatkitReloadConsent();
        // While the stored answer exists, reloading consent does not ask again, so the count stays
        // at 1.
        assertEquals(1, sent("OnManagedConsentNeedsUserInterface").size());
        // Clearing the CMP's stored choice file removes the answer. Named SharedPreferences are
        // shared across the app, so clearing the file through this Activity clears the same file
        // the SDK reads.
        next.getSharedPreferences("ogury_choice_manager", Context.MODE_PRIVATE).edit().clear().commit();
        bridge.aatkitReloadConsent();
        assertEquals(2, sent("OnManagedConsentNeedsUserInterface").size());
    }

    @Test
    public void noConsentStopSetStopsItsNetworksWhileTheUserGaveNoConsent() throws Exception {
        // Stored consent data with every purpose set to 0 is written before init, so the state
        // init reads has no consent given.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "x")
                .putString("IABTCF_PurposeConsents", "0000000000").commit();
        JSONObject config = consent(0);
        // The assertions tie stop-set entry 12 to AdNetwork.FACEBOOK; AdNetwork.ADMOB is not in
        // the set and keeps running.
        config.getJSONObject("Consent").put("NoConsentNetworkStopSet", new JSONArray().put(12));
        init(config);
        assertTrue(TCF2NetworkStopList.isNetworkStopped(AdNetwork.FACEBOOK));
        assertFalse(TCF2NetworkStopList.isNetworkStopped(AdNetwork.ADMOB));
    }

    @Test
    public void vendorConsentAnswersForTheNetworksUnityNamed() throws Exception {
        JSONObject config = consent(3);
        // ConsentForAddapptr 2 reads back as WITHHELD, and networks 1 and 12 are granted. A
        // network left off the list, such as INMOBI, is withheld.
        config.getJSONObject("Consent").put("ConsentForAddapptr", 2).put("VendorConsentObtainedNetworks", new JSONArray().put(1).put(12));
        init(config);
        VendorConsent vendor = (VendorConsent) new AATKitRuntimeConfiguration().getConsent();
        assertEquals(NonIABConsent.OBTAINED, vendor.getConsentForNetwork(AdNetwork.ADMOB));
        assertEquals(NonIABConsent.WITHHELD, vendor.getConsentForNetwork(AdNetwork.INMOBI));
        assertEquals(NonIABConsent.WITHHELD, vendor.getConsentForAddapptr());
        // The vendor flow shows no dialog, so the show call returns false.
        assertFalse(bridge.aatkitShowConsentDialogIfNeeded());

        // Reconfiguring replaces the granted list rather than adding to it: only 12 remains, so
        // network 1 (ADMOB) turns WITHHELD.
        bridge.aatkitReconfigureUsingConfiguration(consent(3).put("Consent", new JSONObject().put("Type", 3)
                .put("VendorConsentObtainedNetworks", new JSONArray().put(12))).toString());
        vendor = (VendorConsent) new AATKitRuntimeConfiguration().getConsent();
        assertEquals(NonIABConsent.WITHHELD, vendor.getConsentForNetwork(AdNetwork.ADMOB));
        assertEquals(NonIABConsent.OBTAINED, vendor.getConsentForNetwork(AdNetwork.FACEBOOK));
        bridge.aatkitReconfigureUsingConfiguration("{\"Consent\": {\"Type\": 3, \"VendorConsentObtainedNetworks\": [99]}}");
        assertTrue("a bad network index is logged, not thrown", bridge.aatkitIsNetworkEnabled(1));
    }

    @Test
    public void targetingGoesToThePlacementOrToAll() throws Exception {
        init(new JSONObject());
        bridge.aatkitCreatePlacement("Banner", 0);
        HashMap<String, List<String>> keywords = new HashMap<>();
        keywords.put("game", Arrays.asList("cards"));
        // The overloads that take a placement name set that placement's targeting. The overloads
        // without a name, used below, set the global targeting instance.
        bridge.aatkitSetTargetingInfo("Banner", keywords);
        bridge.aatkitSetContentTargetingUrl("Banner", "https://example.com/banner");
        Placement banner = placement("Banner");
        assertEquals(keywords, banner.targetingInformation.getKeywordTargetingMap());
        assertEquals("https://example.com/banner", banner.targetingInformation.getContentTargetingUrl());

        bridge.aatkitSetTargetingInfo(keywords);
        bridge.aatkitSetContentTargetingUrl("https://example.com");
        assertEquals(keywords, GlobalTargetingInformation.Companion.getInstance().getKeywordTargetingMap());
        assertEquals("https://example.com", GlobalTargetingInformation.Companion.getInstance().getContentTargetingUrl());

        // Adding and then removing network 1 toggles AdNetwork.ADMOB in the whitelist used for
        // keyword targeting.
        bridge.aatkitAddAdNetworkForKeywordTargeting(1);
        assertTrue(AdController.getNetworkWhitelistForTargeting().contains(AdNetwork.ADMOB));
        bridge.aatkitRemoveAdNetworkForKeywordTargeting(1);
        assertFalse(AdController.getNetworkWhitelistForTargeting().contains(AdNetwork.ADMOB));
    }

    @SuppressWarnings("unchecked")
    private static Placement placement(String name) throws Exception {
        // Reads the controller's private placement list through reflection. Indexing that list by
        // the id from getPlacementIdForName assumes ids are list positions.
        Field placements = AdController.class.getDeclaredField("placements");
        placements.setAccessible(true);
        return ((List<Placement>) placements.get(AdController.getInstance())).get(AATKit.getPlacementIdForName(name));
    }
}
