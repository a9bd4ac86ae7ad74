// Stand-in for the Criteo Publisher SDK: the SDK singleton. A bid for an ad unit with an id arrives on the main thread; an
// empty id gets no bid (null). No network traffic, so the price is 0.
package com.criteo.publisher;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import com.criteo.publisher.model.AdUnit;

public class Criteo {
    private static Criteo instance;

    private Criteo() {}

    public static Criteo getInstance() {
        if (instance == null) throw new IllegalStateException("Criteo SDK is not initialized");
        return instance;
    }

    public void loadBid(AdUnit adUnit, BidResponseListener listener) {
        final String id = adUnit.getAdUnitId();
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onResponse(id == null || id.isEmpty() ? null : new Bid(adUnit, 0.0)));
    }

    public static class Builder {
        public Builder(Application application, String criteoPublisherId) {
            if (criteoPublisherId == null || criteoPublisherId.isEmpty()) {
                throw new IllegalArgumentException("Criteo publisher id is empty");
            }
        }

        public Criteo init() {
            if (instance == null) instance = new Criteo();
            return instance;
        }
    }
}
