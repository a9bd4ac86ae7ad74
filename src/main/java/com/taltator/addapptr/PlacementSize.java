package com.taltator.addapptr;

/**
 * Kinds of placements an app can create.
 */
public enum PlacementSize {
    Banner320x53,
    Banner768x90,
    Banner300x250,
    Fullscreen,
    MultiSizeBanner,
    RewardedVideo
}
