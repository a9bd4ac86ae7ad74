// Stand-in for the Rubicon Project mobile SDK (RFM): events of an interstitial.
package com.rfm.sdk;

public interface RFMInterstitialAdListener {
    void onInterstitialAdLoaded(RFMInterstitialAd ad);

    void onInterstitialAdFailed(RFMInterstitialAd ad, String reason);

    void onInterstitialAdShown(RFMInterstitialAd ad);

    void onInterstitialAdDismissed(RFMInterstitialAd ad);

    void onInterstitialAdClicked(RFMInterstitialAd ad);
}
