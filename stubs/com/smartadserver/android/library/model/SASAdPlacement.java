// Stand-in for the Smart AdServer (Equativ) SDK: where an ad is asked for. It is valid with positive site and format ids and a
// page id.
package com.smartadserver.android.library.model;

public class SASAdPlacement {
    private final int siteId;
    private final String pageId;
    private final int formatId;
    private final String keywordTargeting;

    public SASAdPlacement(int siteId, String pageId, int formatId, String keywordTargeting) {
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
        this.keywordTargeting = keywordTargeting;
    }

    String pageId() { return pageId; }

    /** The reason this placement can't be served, or null when it can. */
    public String invalidReason() {
        if (siteId <= 0) return "Invalid site id " + siteId;
        if (formatId <= 0) return "Invalid format id " + formatId;
        if (pageId == null || pageId.isEmpty()) return "No page id";
        return null;
    }
}
