package com.taltator.addapptr.internal.ad;

import android.view.View;

/**
 * A banner: once loaded, its network's view goes into the placement's layout.
 */
public abstract class BannerAd extends Ad {

    public abstract View getBannerView();

    /**
     * @return the size the network chose for a multi-size request, or null for the requested size
     */
    public CustomSize getCustomSize() {
        return null;
    }

    public static class CustomSize {
        private final int width;
        private final int height;
        private final boolean areDimensionsInPixels;

        public CustomSize(int width, int height, boolean areDimensionsInPixels) {
            this.width = width;
            this.height = height;
            this.areDimensionsInPixels = areDimensionsInPixels;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public boolean areDimensionsInPixels() {
            return areDimensionsInPixels;
        }
    }
}
