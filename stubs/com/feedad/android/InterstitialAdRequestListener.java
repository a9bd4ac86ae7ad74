// Stand-in for the FeedAd SDK: the result of an interstitial request.
package com.feedad.android;

public interface InterstitialAdRequestListener {
    void onAdLoaded(InterstitialAdPresenter presenter);

    void onError(FeedAdError error);
}
