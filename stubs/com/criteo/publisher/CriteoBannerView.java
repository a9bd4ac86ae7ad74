// Stand-in for the Criteo Publisher SDK: a banner view, a plain view of the bid's size.
package com.criteo.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.criteo.publisher.model.BannerAdUnit;

/**
 * No creative is fetched or drawn, unlike the SDK; a load only sizes the empty view from the bid's
 * banner ad unit.
 */
public class CriteoBannerView extends FrameLayout {
    private CriteoBannerAdListener listener;
    private boolean loaded;

    public CriteoBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) listener.onAdClicked();
        });
    }

    public void setCriteoBannerAdListener(CriteoBannerAdListener listener) { this.listener = listener; }

    public void loadAd(Bid bid) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (bid == null || !(bid.adUnit instanceof BannerAdUnit)) {
                listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            BannerAdUnit unit = (BannerAdUnit) bid.adUnit;
            float density = getResources().getDisplayMetrics().density;
            setMinimumWidth((int) (unit.getSize().getWidth() * density));
            setMinimumHeight((int) (unit.getSize().getHeight() * density));
            loaded = true;
            listener.onAdReceived(this);
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
