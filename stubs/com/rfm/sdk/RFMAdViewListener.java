// Stand-in for the Rubicon Project mobile SDK (RFM): events of a banner view.
package com.rfm.sdk;

public interface RFMAdViewListener {
    void onAdReceived(RFMAdView adView);

    void onAdFailed(RFMAdView adView, String reason);

    void onAdClicked(RFMAdView adView);
}
