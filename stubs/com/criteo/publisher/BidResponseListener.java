// Stand-in for the Criteo Publisher SDK: receives a bid, or null when there is none.
package com.criteo.publisher;

public interface BidResponseListener {
    void onResponse(Bid bid);
}
