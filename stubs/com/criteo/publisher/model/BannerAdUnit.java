// Stand-in for the Criteo Publisher SDK: a banner ad unit.
package com.criteo.publisher.model;

public class BannerAdUnit extends AdUnit {
    private final AdSize size;

    public BannerAdUnit(String adUnitId, AdSize size) {
        super(adUnitId);
        this.size = size;
    }

    public AdSize getSize() { return size; }
}
