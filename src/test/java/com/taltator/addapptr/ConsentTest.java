/*
 * Checks that each consent kind handed to AATKit, at init or through reconfigure, decides what
 * ConsentHelper.INSTANCE answers per network and for the AdId. Each test starts the kit with rule
 * loading skipped, and tearDown destroys it because the kit is reached through static calls.
 * Dialog clicks and preference writes are followed by idling the main looper, so callbacks posted
 * there have run before the assertions.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.taltator.addapptr.consent.CMPGoogle;
import com.taltator.addapptr.internal.ConsentHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Consent as the app hands it to AATKit: a CMP driven by ManagedConsent, and SimpleConsent
 * following the stored consent string.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AATKit.destroy();
    }

    /**
     * Skips the rules download and sets only the consent, which is the one thing the tests vary.
     */
    private void init(AATKit.Consent consent) {
        AATKitConfiguration configuration = new AATKitConfiguration(application);
        configuration.setShouldSkipRules(true);
        configuration.setConsent(consent);
        AATKit.init(configuration);
    }

    @Test
    public void managedConsentShowsTheCmpsDialogAndReportsTheOutcome() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        ManagedConsent consent = new ManagedConsent(new CMPGoogle(activity), activity, new ManagedConsent.ManagedConsentDelegate() {
            @Override public void managedConsentNeedsUserInterface(ManagedConsent managedConsent) { heard.add("needsUI"); }
            @Override public void managedConsentCMPFinished(ManagedConsent.ManagedConsentState state) { heard.add("finished " + state); }
            @Override public void managedConsentCMPFailedToLoad(ManagedConsent managedConsent, String error) { heard.add("failedToLoad"); }
            @Override public void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String error) { heard.add("failedToShow"); }
        });
        init(consent);
        // The CMP's request for a user interface reaches the delegate only once the looper runs,
        // and it is the first and only message so far.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("needsUI"), heard);
        // showIfNeeded puts up the CMP's dialog. Its positive button ends in state CUSTOM, under
        // which ADMOB has consent and INMOBI does not.
        consent.showIfNeeded(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("finished " + ManagedConsent.ManagedConsentState.CUSTOM, heard.get(1));
        assertEquals(NonIABConsent.OBTAINED, ConsentHelper.INSTANCE.getConsentForNetwork(AdNetwork.ADMOB));
        assertEquals(NonIABConsent.WITHHELD, ConsentHelper.INSTANCE.getConsentForNetwork(AdNetwork.INMOBI));

        // editConsent reopens the dialog. The negative button withholds consent from ADMOB too,
        // and the kit's own AdId consent goes with it.
        consent.editConsent(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("finished " + ManagedConsent.ManagedConsentState.WITHHELD, heard.get(2));
        assertEquals(NonIABConsent.WITHHELD, ConsentHelper.INSTANCE.getConsentForNetwork(AdNetwork.ADMOB));
        assertFalse(ConsentHelper.INSTANCE.addApptrHasConsentForAdId());
    }

    @Test
    public void vendorConsentAsksItsDelegatePerNetworkAndForTheSdk() {
        // The delegate's answers come back unchanged through ConsentHelper: ADMOB is obtained, any
        // other network (FACEBOOK here) is withheld, and getConsentForAddapptr decides the AdId
        // consent.
        init(new VendorConsent(new VendorConsent.VendorConsentDelegate() {
            @Override public NonIABConsent getConsentForNetwork(AdNetwork network) {
                return network == AdNetwork.ADMOB ? NonIABConsent.OBTAINED : NonIABConsent.WITHHELD;
            }
            @Override public NonIABConsent getConsentForAddapptr() { return NonIABConsent.WITHHELD; }
        }));
        assertEquals(NonIABConsent.OBTAINED, ConsentHelper.INSTANCE.getConsentForNetwork(AdNetwork.ADMOB));
        assertEquals(NonIABConsent.WITHHELD, ConsentHelper.INSTANCE.getConsentForNetwork(AdNetwork.FACEBOOK));
        assertFalse(ConsentHelper.INSTANCE.addApptrHasConsentForAdId());
    }

    @Test
    public void simpleConsentOfTheLatestReconfigureFollowsTheStoredConsentString() {
        init(new SimpleConsent(NonIABConsent.OBTAINED));
        // latest replaces init's SimpleConsent through reconfigure. After a new IABTCF_TCString is
        // committed to the default preferences and the looper idles, latest holds that string, so
        // the object set last is the one that follows the stored value.
        SimpleConsent latest = new SimpleConsent(NonIABConsent.OBTAINED);
        AATKitRuntimeConfiguration configuration = new AATKitRuntimeConfiguration();
        configuration.setConsent(latest);
        AATKit.reconfigure(configuration);
        PreferenceManager.getDefaultSharedPreferences(application).edit().putString("IABTCF_TCString", "CPnew").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CPnew", latest.getConsentString());
    }
}
