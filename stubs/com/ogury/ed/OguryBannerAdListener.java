// Stand-in for the Ogury SDK: events of a Banner ad.
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryBannerAdListener {
    void onAdLoaded();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();

    void onAdError(OguryError error);
}
