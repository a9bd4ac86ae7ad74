// Stand-in for the FeedAd SDK: events of a playing interstitial.
package com.feedad.android;

public interface InterstitialAdPlaybackListener {
    void onOpened();

    void onPlacementComplete();

    void onSkipped();

    void onCanceled();

    void onError(FeedAdError error);
}
