// Stand-in for the VIS.X SDK (YOC): the events of an ad manager, for the app to override.
package com.zendelia.visx.sdk.adview.tracker;

import com.zendelia.visx.sdk.VisxAdManager;
import com.zendelia.visx.sdk.mraid.properties.EnhancedMraidProperties;

/**
 * Every event is abstract, so a subclass must implement all of them; the stub manager fires only
 * the load steps, load failure, click, viewable and the two interstitial-close events.
 */
public abstract class ActionTracker {
    public abstract void onAdRequestStarted(VisxAdManager visxAdManager);

    public abstract void onAdResponseReceived(VisxAdManager visxAdManager, String response);

    public abstract void onAdLoadingStarted(VisxAdManager visxAdManager);

    public abstract void onAdLoadingFinished(VisxAdManager visxAdManager, String response);

    public abstract void onAdLoadingFailed(String message, int errorCode, boolean isFinal);

    public abstract void onAdSizeChanged(int width, int height);

    public abstract void onAdResized(int width, int height, int offsetX, int offsetY,
                                     EnhancedMraidProperties.CloseButtonPosition closeButtonPosition);

    public abstract void onEffectChange(String effect);

    public abstract void onAdViewable();

    public abstract void onAdClicked();

    public abstract void onAdLeftApplication();

    public abstract void onAdResumeApplication();

    public abstract void onLandingPageOpened(boolean inApp);

    public abstract void onLandingPageClosed();

    public abstract void onResizedAdClosed();

    public abstract void onAdClosed();

    public abstract void onInterstitialWillBeClosed();

    public abstract void onInterstitialClosed();

    public abstract void onVideoFinished();
}
