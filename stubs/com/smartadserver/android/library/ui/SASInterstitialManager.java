// Stand-in for the Smart AdServer (Equativ) SDK: an interstitial. A load of a valid placement or a bid succeeds on the main
// thread; an invalid placement fails. show reports shown and then dismissed. No network traffic.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;

public class SASInterstitialManager {
    private final SASAdPlacement placement;
    private InterstitialListener interstitialListener;
    private SASAdStatus adStatus = SASAdStatus.NOT_AVAILABLE;

    public SASInterstitialManager(Context context, SASAdPlacement placement) { this.placement = placement; }

    public SASInterstitialManager(Context context, SASBiddingAdResponse response) { this(context, response.getAdPlacement()); }

    public InterstitialListener getInterstitialListener() { return interstitialListener; }

    public void setInterstitialListener(InterstitialListener listener) { interstitialListener = listener; }

    public void loadAd() {
        adStatus = SASAdStatus.LOADING;
        new Handler(Looper.getMainLooper()).post(() -> {
            String reason = placement.invalidReason();
            adStatus = reason == null ? SASAdStatus.READY : SASAdStatus.NOT_AVAILABLE;
            if (interstitialListener == null) return;
            if (reason != null) {
                interstitialListener.onInterstitialAdFailedToLoad(this, new Exception(reason));
            } else {
                // The element is always 0 by 0 here, not the served creative's sizes as in the
                // SDK.
                interstitialListener.onInterstitialAdLoaded(this, new SASAdElement(0, 0));
            }
        });
    }

    public SASAdStatus getAdStatus() { return adStatus; }

    public void show() {
        Handler main = new Handler(Looper.getMainLooper());
        if (adStatus != SASAdStatus.READY) {
            main.post(() -> {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdFailedToShow(this, new Exception("No ad ready"));
                }
            });
            return;
        }
        adStatus = SASAdStatus.SHOWING;
        main.post(() -> {
            if (interstitialListener != null) interstitialListener.onInterstitialAdShown(this);
        });
        // Dismissal follows at once in this stub, unlike the SDK, where it waits for the user to
        // close the ad.
        main.post(() -> {
            adStatus = SASAdStatus.NOT_AVAILABLE;
            if (interstitialListener != null) interstitialListener.onInterstitialAdDismissed(this);
        });
    }

    public void onDestroy() {
        adStatus = SASAdStatus.NOT_AVAILABLE;
        interstitialListener = null;
    }

    /**
     * This stub never calls onInterstitialAdClicked or onInterstitialAdVideoEvent.
     */
    public interface InterstitialListener {
        void onInterstitialAdLoaded(SASInterstitialManager manager, SASAdElement adElement);

        void onInterstitialAdFailedToLoad(SASInterstitialManager manager, Exception e);

        void onInterstitialAdShown(SASInterstitialManager manager);

        void onInterstitialAdFailedToShow(SASInterstitialManager manager, Exception e);

        void onInterstitialAdClicked(SASInterstitialManager manager);

        void onInterstitialAdDismissed(SASInterstitialManager manager);

        void onInterstitialAdVideoEvent(SASInterstitialManager manager, int videoEvent);
    }
}
