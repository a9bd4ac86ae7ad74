// Stand-in for the Smaato SDK: SDK start.
package com.smaato.sdk.core;

import android.app.Application;

public class SmaatoSdk {
    private static String publisherId;

    public static void init(Application application, Config config, String publisherId) {
        SmaatoSdk.publisherId = publisherId;
    }
}
