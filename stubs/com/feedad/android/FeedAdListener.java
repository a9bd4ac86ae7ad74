// Stand-in for the FeedAd SDK: events of the SDK's placements.
package com.feedad.android;

public interface FeedAdListener {
    void onAdLoaded(String placementId);

    void onPlacementComplete(String placementId);

    void onOpened(String placementId);

    void onError(String placementId, FeedAdError error);
}
