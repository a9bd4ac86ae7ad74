// Stand-in for InMobi's InMobiSdk: SDK start and settings, kept in memory; no network traffic.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

import org.json.JSONObject;

public class InMobiSdk {
    private static String accountId;
    private static JSONObject consent;
    private static Location location;

    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        InMobiSdk.accountId = accountId;
        InMobiSdk.consent = consent;
    }

    public static void setLocation(Location location) {
        InMobiSdk.location = location;
    }
}
