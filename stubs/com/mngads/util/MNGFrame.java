// Stand-in for the Bluestack (MNG Ads) SDK: a banner's frame after a resize, in dp.
package com.mngads.util;

public class MNGFrame {
    private final int width;
    private final int height;

    public MNGFrame(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
