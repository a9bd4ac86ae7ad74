// Stand-in for the Ogury SDK: SDK start.
package com.ogury.sdk;

public class Ogury {
    private static String assetKey;

    public static void start(OguryConfiguration configuration) {
        assetKey = configuration.assetKey;
    }
}
