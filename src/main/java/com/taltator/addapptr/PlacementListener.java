/*
 * Callbacks through which a placement reports ad loads and failures, banner availability, earned
 * incentives, empty ads and pausing or resuming around ads.
 */
package com.taltator.addapptr;

interface PlacementListener {
    void onPlacementAdLoad(Placement placement);

    void onPlacementAdLoadFail(Placement placement);

    /**
     * Hands over the banner layout along with its placement.
     */
    void onPlacementHaveAdWithBannerView(Placement placement, BannerPlacementLayout bannerPlacementLayout);

    void onUserEarnedIncentive(Placement placement);

    void fallbackOnResumeFromAd(Placement placement);

    void onPauseForAd(Placement placement);

    void onEmptyAdShown(Placement placement);
}
