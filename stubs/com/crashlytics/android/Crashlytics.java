// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): keeps the custom keys a crash report would carry
// and writes them to the log; nothing is uploaded.
package com.crashlytics.android;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final Map<String, String> keys = new ConcurrentHashMap<>();

    public static void setString(String key, String value) {
        keys.put(key, value == null ? "" : value);
        Log.d("Crashlytics", key + " = " + value);
    }
}
