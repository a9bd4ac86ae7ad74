// Stand-in for the Smart AdServer (Equativ) SDK: the shared configuration with the site id and the ad server's base URL.
package com.smartadserver.android.library.util;

import android.content.Context;
import com.smartadserver.android.coresdk.util.SCSConfiguration;

public class SASConfiguration {
    private static final SASConfiguration shared = new SASConfiguration();
    private int siteId;
    private String baseUrl;
    private boolean automaticLocationDetectionAllowed;

    public static SASConfiguration getSharedInstance() { return shared; }

    public void configure(Context context, int siteId, String baseUrl) throws SCSConfiguration.ConfigurationException {
        if (siteId <= 0) throw new SCSConfiguration.ConfigurationException("Invalid site id " + siteId);
        if (baseUrl == null || baseUrl.isEmpty()) throw new SCSConfiguration.ConfigurationException("No base URL");
        this.siteId = siteId;
        this.baseUrl = baseUrl;
    }

    public void setAutomaticLocationDetectionAllowed(boolean allowed) { automaticLocationDetectionAllowed = allowed; }
}
