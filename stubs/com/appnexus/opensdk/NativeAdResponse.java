// Stand-in for the AppNexus (Xandr) Mobile SDK: a loaded native ad's assets (texts only; no images are fetched).
package com.appnexus.opensdk;

public class NativeAdResponse {
    private final String placementId;

    NativeAdResponse(String placementId) { this.placementId = placementId; }

    public ANAdResponseInfo getAdResponseInfo() { return new ANAdResponseInfo(0.0); }

    public String getTitle() { return "Ad " + placementId; }

    public String getDescription() { return "Placement " + placementId; }

    public String getCallToAction() { return "Open"; }

    public String getImageUrl() { return null; }

    public String getIconUrl() { return null; }
}
