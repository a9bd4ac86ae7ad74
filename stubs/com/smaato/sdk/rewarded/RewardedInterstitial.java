// Stand-in for the Smaato SDK: rewarded loading. A load with an ad space id succeeds on the main thread; an empty
// one fails. No network traffic.
package com.smaato.sdk.rewarded;

import android.os.Handler;
import android.os.Looper;

public class RewardedInterstitial {
    public static void loadAd(String adSpaceId, EventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adSpaceId == null || adSpaceId.isEmpty()) {
                listener.onAdFailedToLoad(new RewardedRequestError(RewardedError.INVALID_REQUEST));
            } else {
                listener.onAdLoaded(new RewardedInterstitialAd(listener));
            }
        });
    }
}
