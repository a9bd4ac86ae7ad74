// Stand-in for the PubNative HyBid SDK: a 300x250 medium rectangle.
package net.pubnative.lite.sdk.views;

import android.content.Context;

public class PNMRectAdView extends PNAdView {
    public PNMRectAdView(Context context) { super(context, 300, 250); }
}
