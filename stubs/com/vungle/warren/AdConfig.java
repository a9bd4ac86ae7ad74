// Stand-in for Vungle's AdConfig: play settings, and the banner sizes in dp.
package com.vungle.warren;

public class AdConfig {
    public enum AdSize {
        BANNER(320, 50),
        BANNER_LEADERBOARD(728, 90),
        VUNGLE_MREC(300, 250);

        private final int width;
        private final int height;

        AdSize(int width, int height) {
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
}
