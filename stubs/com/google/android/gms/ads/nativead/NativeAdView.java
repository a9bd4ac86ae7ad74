// Stand-in for Google Mobile Ads' NativeAdView: the layout a native ad is bound to; a click on it goes to the ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setOnClickListener(nativeAd == null ? null : v -> nativeAd.performClick());
    }

    public void destroy() {
        setOnClickListener(null);
    }
}
