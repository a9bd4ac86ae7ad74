package com.taltator.addapptr;

/**
 * The reward a network grants for a completed rewarded ad.
 */
public class AATKitReward {
    private final String name;
    private final String value;

    public AATKitReward(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "AATKitReward{name='" + name + "', value='" + value + "'}";
    }
}
