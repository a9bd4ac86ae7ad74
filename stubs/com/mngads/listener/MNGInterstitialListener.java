// Stand-in for the Bluestack (MNG Ads) SDK: events of an interstitial.
package com.mngads.listener;

public interface MNGInterstitialListener {
    void interstitialDidLoad();

    void interstitialDidFail(Exception e);

    void interstitialDidShown();

    void interstitialDisappear();
}
