// Stand-in for the Teads SDK: events of an inRead placement.
package tv.teads.sdk;

import tv.teads.sdk.renderer.InReadAdView;

/**
 * The stub placement and view fire only received, failure and click.
 */
public interface InReadAdListener {
    void onAdReceived(InReadAdView ad, AdRatio adRatio);

    void adOpportunityTrackerView(AdOpportunityTrackerView trackerView);

    void onAdRatioUpdate(AdRatio adRatio);

    void onFailToReceiveAd(String failReason);

    void onAdClicked();

    void onAdImpression();

    void onAdClosed();

    void onAdError(int code, String description);

    void onAdExpandedToFullscreen();

    void onAdCollapsedFromFullscreen();
}
