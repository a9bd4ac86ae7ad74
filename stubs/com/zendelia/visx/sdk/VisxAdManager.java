// Stand-in for the VIS.X SDK (YOC): an ad unit's manager, made by its builder, which starts the load. A load with an
// ad unit id reports request started, response received, loading started and loading finished on the main thread;
// an empty id fails. The ad container is a plain view of the ad size; a click on it is reported.
// showModalInterstitial reports the ad viewable and then the interstitial closed. No network traffic.
package com.zendelia.visx.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.zendelia.visx.sdk.adview.tracker.ActionTracker;
import com.zendelia.visx.sdk.util.ad.AdSize;
import java.util.HashMap;
import java.util.Map;

public class VisxAdManager {
    private final ActionTracker callback;
    private final FrameLayout adContainer;
    private boolean stopped;

    private VisxAdManager(Builder builder) {
        callback = builder.callback;
        adContainer = new FrameLayout(builder.context);
        float density = builder.context.getResources().getDisplayMetrics().density;
        adContainer.setMinimumWidth((int) (builder.adSize.width * density));
        adContainer.setMinimumHeight((int) (builder.adSize.height * density));
        adContainer.setOnClickListener(v -> {
            if (!stopped) callback.onAdClicked();
        });
        final String adUnitId = builder.adUnitId;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdLoadingFailed("No ad unit id", 0, true);
                return;
            }
            callback.onAdRequestStarted(this);
            callback.onAdResponseReceived(this, "");
            callback.onAdLoadingStarted(this);
            callback.onAdLoadingFinished(this, "");
        });
    }

    public View getAdContainer() { return adContainer; }

    public void pause() {}

    public void resume() {}

    public void stop() { stopped = true; }

    public void showModalInterstitial() {
        if (stopped) return;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(callback::onAdViewable);
        main.post(callback::onInterstitialWillBeClosed);
        main.post(callback::onInterstitialClosed);
    }

    public static class Builder {
        private Context context;
        private ActionTracker callback;
        private String adUnitId;
        private AdSize adSize = AdSize.INTERSTITIAL_1x1;
        private boolean fixedSize;
        private String appDomain;
        private Map<String, String> customTargetParams = new HashMap<>();

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder callback(ActionTracker callback) {
            this.callback = callback;
            return this;
        }

        public Builder visxAdUnitID(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder adSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public Builder isFixedSize(boolean fixedSize) {
            this.fixedSize = fixedSize;
            return this;
        }

        public Builder appDomain(String appDomain) {
            this.appDomain = appDomain;
            return this;
        }

        public Builder customTargetParams(Map<String, String> params) {
            customTargetParams = params;
            return this;
        }

        public VisxAdManager build() {
            if (context == null || callback == null) throw new IllegalStateException("context and callback are required");
            return new VisxAdManager(this);
        }
    }
}
