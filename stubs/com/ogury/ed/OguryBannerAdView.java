// Stand-in for the Ogury SDK: a banner view, a plain view of the asked size. A load with an ad unit and a size
// succeeds on the main thread; else it fails. No network traffic.
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.ogury.core.OguryError;

public class OguryBannerAdView extends FrameLayout {
    private String adUnit;
    private OguryBannerAdSize adSize;
    private OguryBannerAdListener listener;
    private boolean loaded;

    public OguryBannerAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) listener.onAdClicked();
        });
    }

    public void setAdUnit(String adUnit) { this.adUnit = adUnit; }

    public OguryBannerAdSize getAdSize() { return adSize; }

    public void setAdSize(OguryBannerAdSize adSize) { this.adSize = adSize; }

    public void setListener(OguryBannerAdListener listener) { this.listener = listener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (adUnit == null || adUnit.isEmpty()) {
                listener.onAdError(new OguryError(2000, "No ad unit id"));
            } else if (adSize == null) {
                listener.onAdError(new OguryError(2001, "No ad size"));
            } else {
                float density = getResources().getDisplayMetrics().density;
                setMinimumWidth((int) (adSize.width * density));
                setMinimumHeight((int) (adSize.height * density));
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
