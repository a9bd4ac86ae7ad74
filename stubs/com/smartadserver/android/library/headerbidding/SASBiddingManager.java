// Stand-in for the Smart AdServer (Equativ) SDK: asks for a bid. A valid placement gets a bid on the main thread (price 0, as no
// auction runs); an invalid one fails. No network traffic.
package com.smartadserver.android.library.headerbidding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBiddingManager {
    private final SASAdPlacement placement;
    private final String currency;
    private final SASBiddingManagerListener listener;

    public SASBiddingManager(Context context, SASAdPlacement placement, SASBiddingFormatType formatType,
                             String currency, SASBiddingManagerListener listener) {
        this.placement = placement;
        this.currency = currency;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String reason = placement.invalidReason();
            if (reason != null) {
                listener.onBiddingManagerAdFailedToLoad(new Exception(reason));
            } else {
                listener.onBiddingManagerAdLoaded(new SASBiddingAdResponse(placement, new SASBiddingAdPrice(0.0, currency)));
            }
        });
    }

    public interface SASBiddingManagerListener {
        void onBiddingManagerAdLoaded(SASBiddingAdResponse response);

        void onBiddingManagerAdFailedToLoad(Exception e);
    }
}
