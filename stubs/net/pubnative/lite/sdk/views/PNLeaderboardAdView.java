// Stand-in for the PubNative HyBid SDK: a 728x90 leaderboard.
package net.pubnative.lite.sdk.views;

import android.content.Context;

public class PNLeaderboardAdView extends PNAdView {
    public PNLeaderboardAdView(Context context) { super(context, 728, 90); }
}
