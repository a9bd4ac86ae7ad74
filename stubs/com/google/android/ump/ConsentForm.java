// Stand-in for Google's User Messaging Platform ConsentForm: a plain dialog with Consent and Do not consent. An answer is
// recorded and, as the platform does on a device, written to the default SharedPreferences as IAB TCF v2 purpose and
// vendor bit strings, the TC string that holds them (encoded by the Ogury consent stand-in's TCF v2 encoder) and an
// additional-consent list (version 1, the Google provider ids of the ad networks this app uses on consent, none on
// refusal). No vendor list is fetched: consenting grants every vendor id up to MAX_VENDOR_ID.
// Any dismissal calls the dismissed listener with no error.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import com.ogury.cm.OguryChoiceManager.TcfV2;

public class ConsentForm {
    private static final int MAX_VENDOR_ID = 1000;
    private static final String PROVIDER_IDS = "89.229.1301.2707.2977.3234";
    private static final int PURPOSES = 11;
    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("This app and its partners use data to show you personalised ads.")
                .setPositiveButton("Consent", (d, w) -> answer(activity, true))
                .setNegativeButton("Do not consent", (d, w) -> answer(activity, false))
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }

    private void answer(Activity activity, boolean consent) {
        consentInformation.setObtained();
        String purposes = TcfV2.bits(consent ? PURPOSES : 0, PURPOSES);
        String vendors = TcfV2.bits(consent ? MAX_VENDOR_ID : 0, MAX_VENDOR_ID);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", purposes)
                .putString("IABTCF_VendorConsents", vendors)
                .putString("IABTCF_TCString", TcfV2.encode(purposes, vendors, ""))
                .putString("IABTCF_AddtlConsent", "1~" + (consent ? PROVIDER_IDS : ""))
                .commit();
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
