// Stand-in for Google Mobile Ads' InterstitialAd: loads without network traffic (an empty ad unit id fails).
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    protected InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.deliver(adUnitId, new InterstitialAd());
    }
}
