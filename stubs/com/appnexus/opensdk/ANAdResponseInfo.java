// Stand-in for the AppNexus (Xandr) Mobile SDK: facts about a served ad.
package com.appnexus.opensdk;

public class ANAdResponseInfo {
    private final double cpm;

    ANAdResponseInfo(double cpm) { this.cpm = cpm; }

    public double getCpm() { return cpm; }
}
