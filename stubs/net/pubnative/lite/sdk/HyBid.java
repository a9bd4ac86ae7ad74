// Stand-in for the PubNative HyBid SDK: SDK start.
package net.pubnative.lite.sdk;

import android.app.Application;

/**
 * initialize ignores the application, unlike HyBid, which uses it.
 */
public class HyBid {
    private static String appToken;
    private static UserDataManager userDataManager;

    public static boolean isInitialized() { return appToken != null; }

    public static void initialize(String appToken, Application application) {
        if (appToken == null || appToken.isEmpty()) return;
        HyBid.appToken = appToken;
        userDataManager = new UserDataManager();
    }

    public static UserDataManager getUserDataManager() { return userDataManager; }
}
