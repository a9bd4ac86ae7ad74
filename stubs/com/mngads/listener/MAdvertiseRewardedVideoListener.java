// Stand-in for the Bluestack (MNG Ads) SDK: events of a rewarded video.
package com.mngads.listener;

import com.mngads.models.MAdvertiseVideoReward;

public interface MAdvertiseRewardedVideoListener {
    void onRewardedVideoLoaded();

    void onRewardedVideoError(Exception e);

    void onRewardedVideoAppeared();

    void onRewardedVideoClicked();

    void onRewardedVideoClosed();

    void onRewardedVideoCompleted(MAdvertiseVideoReward reward);
}
