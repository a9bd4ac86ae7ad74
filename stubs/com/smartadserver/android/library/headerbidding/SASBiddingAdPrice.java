// Stand-in for the Smart AdServer (Equativ) SDK: the price of a bid.
package com.smartadserver.android.library.headerbidding;

public class SASBiddingAdPrice {
    private final double cpm;
    private final String currency;

    SASBiddingAdPrice(double cpm, String currency) {
        this.cpm = cpm;
        this.currency = currency;
    }

    public double getCpm() { return cpm; }
}
