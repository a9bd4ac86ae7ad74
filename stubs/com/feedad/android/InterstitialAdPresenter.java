// Stand-in for the FeedAd SDK: a loaded interstitial. show plays it to the end (placement complete); a second
// show is an error.
package com.feedad.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAdPresenter {
    private boolean shown;

    InterstitialAdPresenter() {}

    public void show(Activity activity, InterstitialAdPlaybackListener listener, boolean skippable) {
        Handler main = new Handler(Looper.getMainLooper());
        if (shown) {
            main.post(() -> listener.onError(new FeedAdError("Ad already shown")));
            return;
        }
        shown = true;
        main.post(listener::onPlacementComplete);
    }
}
