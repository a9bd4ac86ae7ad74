// Stand-in for the VIS.X SDK (YOC): ad sizes in dp.
package com.zendelia.visx.sdk.util.ad;

public enum AdSize {
    SMARTPHONE_320x50(320, 50), MEDIUM_RECTANGLE_300x250(300, 250), LEADERBOARD_728x90(728, 90), INTERSTITIAL_1x1(1, 1);

    public final int width;
    public final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
