// Stand-in for the Smart AdServer (Equativ) SDK: a bid that an ad view or manager then loads.
package com.smartadserver.android.library.headerbidding;

import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBiddingAdResponse {
    private final SASAdPlacement placement;
    private final SASBiddingAdPrice price;

    SASBiddingAdResponse(SASAdPlacement placement, SASBiddingAdPrice price) {
        this.placement = placement;
        this.price = price;
    }

    public SASAdPlacement getAdPlacement() { return placement; }

    public SASBiddingAdPrice getBiddingAdPrice() { return price; }
}
