// Stand-in for Amazon Publisher Services' DTBAdRequest: bids on the main thread without network traffic; a slot with an
// empty id gets no bid.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sizes.length == 0 || sizes[0].slotUUID == null || sizes[0].slotUUID.isEmpty()) {
                callback.onFailure(new AdError("No bid for an empty slot id"));
            } else {
                callback.onSuccess(new DTBAdResponse(sizes[0]));
            }
        });
    }
}
