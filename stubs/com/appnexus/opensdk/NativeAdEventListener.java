// Stand-in for the AppNexus (Xandr) Mobile SDK: events of a native ad registered for tracking.
package com.appnexus.opensdk;

public interface NativeAdEventListener {
    void onAdWasClicked();

    void onAdWasClicked(String clickUrl, String fallbackUrl);

    void onAdWillLeaveApplication();

    void onAdImpression();

    void onAdAboutToExpire();

    void onAdExpired();
}
