// Stand-in for Ogury's consent SDK (Choice Manager). ask shows the consent form when no answer is stored yet,
// edit always shows it; the form is a dialog with Accept and Refuse. The answer is kept in the SDK's own
// preferences and, as a CMP does, an IAB TCF v2 string with its purpose, vendor and special-feature bit strings
// is written to the default SharedPreferences (IABTCF_* keys). No vendor list is fetched: accepting grants
// every vendor id up to MAX_VENDOR_ID. No network traffic.
package com.ogury.cm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.ogury.core.OguryError;
import java.util.Base64;

public class OguryChoiceManager {
    public enum Answer { FULL_APPROVAL, REFUSAL, NO_ANSWER }

    static final int MAX_VENDOR_ID = 1000;
    private static final int PURPOSES = 11;
    private static final int SPECIAL_FEATURES = 2;
    private static final String PREFS = "ogury_choice_manager";
    private static Context appContext;
    private static String assetKey;

    public static void initialize(Context context, String assetKey) {
        appContext = context.getApplicationContext();
        OguryChoiceManager.assetKey = assetKey;
    }

    public static Answer getAnswer() {
        if (appContext == null) return Answer.NO_ANSWER;
        String stored = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(assetKey, null);
        return stored == null ? Answer.NO_ANSWER : Answer.valueOf(stored);
    }

    public static void ask(Activity activity, OguryConsentListener listener) {
        run(activity, listener, false);
    }

    public static void edit(Activity activity, OguryConsentListener listener) {
        run(activity, listener, true);
    }

    private static void run(Activity activity, OguryConsentListener listener, boolean always) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appContext == null) {
                listener.onError(new OguryError(1, "Choice Manager is not initialized"));
            } else if (assetKey == null || assetKey.isEmpty()) {
                listener.onError(new OguryError(2, "No asset key"));
            } else if (!always && getAnswer() != Answer.NO_ANSWER) {
                listener.onComplete(getAnswer());
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle("Privacy")
                        .setMessage("We and our partners use data to show you personalised ads.")
                        .setPositiveButton("Accept", (d, w) -> listener.onComplete(store(Answer.FULL_APPROVAL)))
                        .setNegativeButton("Refuse", (d, w) -> listener.onComplete(store(Answer.REFUSAL)))
                        .setOnCancelListener(d -> listener.onComplete(getAnswer()))
                        .show();
            }
        });
    }

    private static Answer store(Answer answer) {
        boolean yes = answer == Answer.FULL_APPROVAL;
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(assetKey, answer.name()).apply();
        String purposes = TcfV2.bits(yes ? PURPOSES : 0, PURPOSES);
        String vendors = TcfV2.bits(yes ? MAX_VENDOR_ID : 0, yes ? MAX_VENDOR_ID : 0);
        String features = TcfV2.bits(yes ? SPECIAL_FEATURES : 0, SPECIAL_FEATURES);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putInt("IABTCF_gdprApplies", 1);
        editor.putInt("IABTCF_PolicyVersion", 4);
        editor.putString("IABTCF_PurposeConsents", purposes);
        editor.putString("IABTCF_PurposeLegitimateInterests", TcfV2.bits(0, PURPOSES));
        editor.putString("IABTCF_VendorConsents", vendors);
        editor.putString("IABTCF_VendorLegitimateInterests", "");
        editor.putString("IABTCF_SpecialFeaturesOptIns", features);
        editor.putString("IABTCF_TCString", TcfV2.encode(purposes, vendors, features));
        editor.apply();
        return answer;
    }

    /** The stand-ins' TCF v2 writer, public so the Google consent stand-in writes its strings the same way. */
    public static class TcfV2 {
        /** A bit string of the given length whose first ones bits are set. */
        public static String bits(int ones, int length) {
            StringBuilder sb = new StringBuilder(length);
            for (int i = 0; i < length; i++) sb.append(i < ones ? '1' : '0');
            return sb.toString();
        }

        /** The TC string's core segment, bit-packed and base64url-encoded as the TCF v2 format defines it. */
        public static String encode(String purposes, String vendors, String features) {
            long now = System.currentTimeMillis() / 100;
            StringBuilder b = new StringBuilder();
            put(b, 2, 6);                 // version
            put(b, now, 36);              // created
            put(b, now, 36);              // last updated
            put(b, 0, 12);                // CMP id
            put(b, 1, 12);                // CMP version
            put(b, 1, 6);                 // consent screen
            letters(b, "EN");             // consent language
            put(b, 1, 12);                // vendor list version
            put(b, 4, 6);                 // policy version
            put(b, 1, 1);                 // service specific
            put(b, 0, 1);                 // non-standard texts
            b.append(pad(features, 12));
            b.append(pad(purposes, 24));
            b.append(pad("", 24));        // purposes' legitimate interests
            put(b, 0, 1);                 // purpose one treatment
            letters(b, "AA");             // publisher country
            put(b, vendors.length(), 16); // vendor consents: max id, bit field
            put(b, 0, 1);
            b.append(vendors);
            put(b, 0, 16);                // vendor legitimate interests: none
            put(b, 0, 1);
            put(b, 0, 12);                // publisher restrictions: none
            while (b.length() % 8 != 0) b.append('0');
            byte[] bytes = new byte[b.length() / 8];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(b.substring(i * 8, i * 8 + 8), 2);
            }
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }

        private static void put(StringBuilder b, long value, int width) {
            for (int i = width - 1; i >= 0; i--) b.append((value >> i & 1) == 1 ? '1' : '0');
        }

        private static void letters(StringBuilder b, String two) {
            put(b, two.charAt(0) - 'A', 6);
            put(b, two.charAt(1) - 'A', 6);
        }

        private static String pad(String bits, int width) {
            StringBuilder sb = new StringBuilder(bits);
            while (sb.length() < width) sb.append('0');
            return sb.toString();
        }
    }
}
