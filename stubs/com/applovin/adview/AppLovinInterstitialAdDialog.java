// Stand-in for AppLovin's AppLovinInterstitialAdDialog: showing renders nothing; clicks are never reported on their own.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdClickListener adClickListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        adClickListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
    }
}
