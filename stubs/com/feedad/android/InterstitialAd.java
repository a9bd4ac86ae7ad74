// Stand-in for the FeedAd SDK: a pending interstitial request that can be canceled.
package com.feedad.android;

public class InterstitialAd {
    boolean canceled;

    InterstitialAd() {}

    public void cancel() { canceled = true; }
}
