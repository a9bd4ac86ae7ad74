// Stand-in for the PubNative HyBid SDK: a loaded native ad's assets (texts only); a click on the tracked view is
// reported as a click.
package net.pubnative.lite.sdk.models;

import android.view.View;

public class NativeAd {
    private final String zoneId;
    private View trackedView;

    public NativeAd(String zoneId) { this.zoneId = zoneId; }

    public String getTitle() { return "Ad " + zoneId; }

    public String getDescription() { return "Zone " + zoneId; }

    public String getCallToActionText() { return "Open"; }

    public String getIconUrl() { return null; }

    public String getBannerUrl() { return null; }

    public void startTracking(View view, View clickableView, Listener listener) {
        trackedView = clickableView != null ? clickableView : view;
        trackedView.setOnClickListener(v -> listener.onAdClick(this, v));
        listener.onAdImpression(this, view);
    }

    public void stopTracking() {
        if (trackedView != null) trackedView.setOnClickListener(null);
        trackedView = null;
    }

    public interface Listener {
        void onAdImpression(NativeAd ad, View view);

        void onAdClick(NativeAd ad, View view);
    }
}
