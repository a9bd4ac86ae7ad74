// Stand-in for the Rubicon Project mobile SDK (RFM): an ad request with the publisher and app ids, the banner size and the targeting.
package com.rfm.sdk;

import java.util.Map;

public class RFMAdRequest {
    String pubId;
    String appId;
    int width;
    int height;
    private Map<String, String> targeting;

    public void setRFMParams(String pubId, String appId) {
        this.pubId = pubId;
        this.appId = appId;
    }

    public void setAdDimensionParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setTargetingParams(Map<String, String> targeting) { this.targeting = targeting; }

    /** Why this request can't be served, or null when it can. */
    String invalidReason() {
        if (pubId == null || pubId.isEmpty()) return "No publisher id";
        if (appId == null || appId.isEmpty()) return "No app id";
        return null;
    }
}
