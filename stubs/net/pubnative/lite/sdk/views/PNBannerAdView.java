// Stand-in for the PubNative HyBid SDK: a 320x50 banner.
package net.pubnative.lite.sdk.views;

import android.content.Context;

public class PNBannerAdView extends PNAdView {
    public PNBannerAdView(Context context) { super(context, 320, 50); }
}
