// Stand-in for the AppNexus (Xandr) Mobile SDK: an interstitial. show() reports expanded (shown) and then collapsed (closed).
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAdView extends AdView {
    private int closeButtonDelay;

    public InterstitialAdView(Context context) { super(context); }

    public int getCloseButtonDelay() { return closeButtonDelay; }

    public void setCloseButtonDelay(int delay) { closeButtonDelay = delay; }

    public boolean isReady() { return loaded; }

    public int show() { return showWithAutoDismissDelay(0); }

    /**
     * The delay is ignored and nothing is shown, while the SDK dismisses the ad after the delay.
     */
    public int showWithAutoDismissDelay(int delay) {
        if (!loaded) return -1;
        loaded = false;
        final AdListener listener = getAdListener();
        if (listener != null) {
            Handler main = new Handler(Looper.getMainLooper());
            main.post(() -> listener.onAdExpanded(this));
            main.post(() -> listener.onAdCollapsed(this));
        }
        return 0;
    }
}
