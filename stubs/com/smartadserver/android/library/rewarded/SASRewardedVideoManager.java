// Stand-in for the Smart AdServer (Equativ) SDK: a rewarded video. A load of a valid placement or a bid succeeds on the main
// thread; an invalid placement fails. show reports shown, the reward and closed. No network traffic.
package com.smartadserver.android.library.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;
import com.smartadserver.android.library.model.SASReward;

public class SASRewardedVideoManager {
    private final SASAdPlacement placement;
    private RewardedVideoListener rewardedVideoListener;
    private SASAdStatus adStatus = SASAdStatus.NOT_AVAILABLE;

    public SASRewardedVideoManager(Context context, SASAdPlacement placement) { this.placement = placement; }

    public SASRewardedVideoManager(Context context, SASBiddingAdResponse response) { this(context, response.getAdPlacement()); }

    public RewardedVideoListener getRewardedVideoListener() { return rewardedVideoListener; }

    public void setRewardedVideoListener(RewardedVideoListener listener) { rewardedVideoListener = listener; }

    public void loadRewardedVideo() {
        adStatus = SASAdStatus.LOADING;
        new Handler(Looper.getMainLooper()).post(() -> {
            String reason = placement.invalidReason();
            adStatus = reason == null ? SASAdStatus.READY : SASAdStatus.NOT_AVAILABLE;
            if (rewardedVideoListener == null) return;
            if (reason != null) {
                rewardedVideoListener.onRewardedVideoAdFailedToLoad(this, new Exception(reason));
            } else {
                // The loaded element is always 0 by 0 here, while the SDK reports the served
                // creative's sizes.
                rewardedVideoListener.onRewardedVideoAdLoaded(this, new SASAdElement(0, 0));
            }
        });
    }

    public SASAdStatus getAdStatus() { return adStatus; }

    public void showRewardedVideo() {
        Handler main = new Handler(Looper.getMainLooper());
        if (adStatus != SASAdStatus.READY) {
            main.post(() -> {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdFailedToShow(this, new Exception("No ad ready"));
                }
            });
            return;
        }
        adStatus = SASAdStatus.SHOWING;
        main.post(() -> {
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdShown(this);
        });
        main.post(() -> {
            // Every reward here is 1 of "coins", unlike the SDK, where currency and amount come
            // from the ad's server-side setup.
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardReceived(this, new SASReward("coins", 1));
        });
        // Closing follows at once in this stub; in the SDK it waits for the user to close the
        // video.
        main.post(() -> {
            adStatus = SASAdStatus.NOT_AVAILABLE;
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdClosed(this);
        });
    }

    public void onDestroy() {
        adStatus = SASAdStatus.NOT_AVAILABLE;
        rewardedVideoListener = null;
    }

    public interface RewardedVideoListener {
        void onRewardedVideoAdLoaded(SASRewardedVideoManager manager, SASAdElement adElement);

        void onRewardedVideoAdFailedToLoad(SASRewardedVideoManager manager, Exception e);

        void onRewardedVideoAdShown(SASRewardedVideoManager manager);

        void onRewardedVideoAdFailedToShow(SASRewardedVideoManager manager, Exception e);

        void onRewardedVideoAdClosed(SASRewardedVideoManager manager);

        void onRewardedVideoAdClicked(SASRewardedVideoManager manager);

        void onRewardReceived(SASRewardedVideoManager manager, SASReward reward);

        void onRewardedVideoEvent(SASRewardedVideoManager manager, int videoEvent);

        void onRewardedVideoEndCardDisplayed(SASRewardedVideoManager manager, ViewGroup endCardView);
    }
}
