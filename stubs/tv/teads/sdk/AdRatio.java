// Stand-in for the Teads SDK: the aspect ratio of a creative.
package tv.teads.sdk;

public class AdRatio {
    private final int width;
    private final int height;

    AdRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int calculateHeight(int viewWidth) { return viewWidth * height / width; }
}
