/*
 * Holds the server's base URL, read by `configure` from the app's manifest meta-data. `endpoint`
 * builds per-path addresses from it. Until `configure` has found a non-empty value, `endpoint`
 * returns null.
 */
package com.taltator.addapptr.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.taltator.addapptr.internal.module.Logger;

/**
 * The address of the ads server (rules, reports, log lines), read from the app's manifest:
 * {@code <meta-data android:name="com.taltator.addapptr.server_url" android:value="http://host:port"/>}.
 */
public final class AdServer {
    public static final String SERVER_URL_METADATA_TAG = "com.taltator.addapptr.server_url";

    private static String url;

    private AdServer() {
    }

    public static void configure(Context context) {
        // Reset first, so a failed or empty read leaves null rather than an earlier URL.
        url = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String value = metaData == null ? null : metaData.getString(SERVER_URL_METADATA_TAG);
            if (value != null && !value.isEmpty()) {
                url = value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AdServer.class, "Cannot read the manifest's meta-data", e);
            }
        }
        if (url == null && Logger.isLoggable(Log.WARN)) {
            Logger.w(AdServer.class, "No " + SERVER_URL_METADATA_TAG + " in the manifest: no rules download, no reports");
        }
    }

    /**
     * @return the address of one of the server's endpoints ("rules", "report", "log"), or null
     */
    public static String endpoint(String path) {
        // Null while unconfigured or when no URL was found, so callers must check.
        return url == null ? null : url + "/" + path;
    }
}
