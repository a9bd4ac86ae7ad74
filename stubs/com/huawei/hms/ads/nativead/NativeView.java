// Stand-in for Huawei Ads' NativeView: the layout a native ad is bound to; a click on it goes to the ad.
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeView extends FrameLayout {
    public NativeView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setOnClickListener(nativeAd == null ? null : v -> nativeAd.click());
    }
}
