package com.taltator.addapptr;

/**
 * Hears the outcome of a banner request: a layout with the banner, or an error.
 */
public interface BannerRequestCompletionListener {
    void onRequestCompleted(BannerPlacementLayout layout, BannerRequestError error);
}
