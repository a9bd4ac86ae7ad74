// Stand-in for the Smart AdServer (Equativ) SDK: a served ad's creative sizes in dp.
package com.smartadserver.android.library.model;

public class SASAdElement {
    private final int width;
    private final int height;

    public SASAdElement(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getPortraitWidth() { return width; }

    public int getPortraitHeight() { return height; }

    public int getLandscapeWidth() { return width; }

    public int getLandscapeHeight() { return height; }
}
