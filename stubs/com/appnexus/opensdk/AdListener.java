// Stand-in for the AppNexus (Xandr) Mobile SDK: events of a banner or interstitial view.
package com.appnexus.opensdk;

public interface AdListener {
    void onAdLoaded(AdView adView);

    default void onAdLoaded(NativeAdResponse nativeAdResponse) {}

    default void onLazyAdLoaded(AdView adView) {}

    void onAdRequestFailed(AdView adView, ResultCode resultCode);

    void onAdExpanded(AdView adView);

    void onAdCollapsed(AdView adView);

    void onAdClicked(AdView adView);

    default void onAdClicked(AdView adView, String clickUrl) {}
}
