// Stand-in for the Bluestack (MNG Ads) SDK: the reward of a rewarded video.
package com.mngads.models;

public class MAdvertiseVideoReward {
    private final String type;
    private final double amount;

    public MAdvertiseVideoReward(String type, double amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() { return type; }

    public double getAmount() { return amount; }
}
