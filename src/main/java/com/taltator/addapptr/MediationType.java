package com.taltator.addapptr;

/**
 * How the ad of an impression was chosen: by the waterfall of rules, or in an auction.
 */
public enum MediationType {
    WATERFALL,
    AUCTION
}
