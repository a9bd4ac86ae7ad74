// Stand-in for AppLovin's AppLovinAd: a loaded ad of a zone (or of none).
package com.applovin.sdk;

public class AppLovinAd {
    private final String zoneId;

    public AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }
}
