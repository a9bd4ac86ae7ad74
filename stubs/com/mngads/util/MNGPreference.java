// Stand-in for the Bluestack (MNG Ads) SDK: the targeting of a request: location, keywords and content URL.
package com.mngads.util;

import android.location.Location;

public class MNGPreference {
    private Location location;
    private String keyword;
    private String contentUrl;

    public void setLocation(Location location) { this.location = location; }

    public void setKeyword(String keyword) { this.keyword = keyword; }

    public void setContentUrl(String contentUrl) { this.contentUrl = contentUrl; }
}
