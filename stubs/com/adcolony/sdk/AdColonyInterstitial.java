// Stand-in for AdColony's AdColonyInterstitial: shows once; a show reports opened, rewards 1 "coins" through the reward
// listener, then closed, on the main thread.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean isExpired() {
        return shown;
    }

    public boolean show() {
        if (shown || listener == null) return false;
        shown = true;
        AdColonyInterstitialListener shownListener = listener;
        AdColony.post(() -> shownListener.onOpened(this));
        AdColony.post(() -> {
            AdColonyRewardListener rewardListener = AdColony.getRewardListener();
            if (rewardListener != null) rewardListener.onReward(new AdColonyReward(zoneId, "coins", 1));
        });
        AdColony.post(() -> shownListener.onClosed(this));
        return true;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
