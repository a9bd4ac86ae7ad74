// Stand-in for the Rubicon Project mobile SDK (RFM): a banner view, a plain view of the requested size. A request with publisher and
// app ids succeeds on the main thread; else it fails. No network traffic.
package com.rfm.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class RFMAdView extends FrameLayout {
    private RFMAdViewListener listener;
    private boolean loaded;

    public RFMAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) listener.onAdClicked(this);
        });
    }

    public void setRFMAdViewListener(RFMAdViewListener listener) { this.listener = listener; }

    public boolean requestRFMAd(RFMAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            String reason = request.invalidReason();
            if (reason != null) {
                listener.onAdFailed(this, reason);
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            setMinimumWidth((int) (request.width * density));
            setMinimumHeight((int) (request.height * density));
            loaded = true;
            listener.onAdReceived(this);
        });
        return true;
    }

    public void rfmAdViewDestroy() {
        loaded = false;
        listener = null;
    }
}
