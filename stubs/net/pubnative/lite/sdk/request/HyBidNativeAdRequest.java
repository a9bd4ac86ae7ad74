// Stand-in for the PubNative HyBid SDK: a native ad request. A load with a zone id succeeds on the main thread; an
// empty one fails. No network traffic.
package net.pubnative.lite.sdk.request;

import android.os.Handler;
import android.os.Looper;
import net.pubnative.lite.sdk.models.NativeAd;

public class HyBidNativeAdRequest {
    public void load(String zoneId, RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (zoneId == null || zoneId.isEmpty()) {
                listener.onRequestFail(new Exception("No zone id"));
            } else {
                listener.onRequestSuccess(new NativeAd(zoneId));
            }
        });
    }

    public interface RequestListener {
        void onRequestSuccess(NativeAd ad);

        void onRequestFail(Throwable error);
    }
}
