/*
 * Fixed banner sizes, each holding the width and height in dp that banner placements pass to
 * BannerPlacementLayout; MultipleSizes holds 0 for both.
 */
package com.taltator.addapptr;

/**
 * Sizes of banner ads, in dp.
 */
public enum BannerSize {
    Banner320x53(320, 53),
    Banner768x90(768, 90),
    Banner300x250(300, 250),
    Banner468x60(468, 60),
    Banner320x100(320, 100),
    MultipleSizes(0, 0);

    private final int width;
    private final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
