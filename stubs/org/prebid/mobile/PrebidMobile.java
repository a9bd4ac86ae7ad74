// Stand-in for Prebid Mobile's PrebidMobile: the SDK settings, kept in memory.
package org.prebid.mobile;

import android.content.Context;

/**
 * Only stores these settings in memory; nothing here reads them.
 */
public class PrebidMobile {
    private static Context applicationContext;
    private static String prebidServerAccountId;
    private static Host prebidServerHost;

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static void setPrebidServerAccountId(String accountId) {
        prebidServerAccountId = accountId;
    }

    public static void setPrebidServerHost(Host host) {
        prebidServerHost = host;
    }
}
