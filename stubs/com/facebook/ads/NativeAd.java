// Stand-in for Facebook Audience Network's NativeAd: plain text assets; once registered, a click on its view reports clicked.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeLoadAdConfigBuilder buildLoadAdConfig() {
        return new NativeLoadAdConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        Loads.deliver(this, placementId, listener, () -> {
            loaded = true;
            if (listener != null) listener.onMediaDownloaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * These texts are fixed for every ad, unlike the SDK, which returns the loaded ad's own
     * assets.
     */
    public String getAdHeadline() {
        return "Ad";
    }

    public String getAdBodyText() {
        return "Ad text";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdvertiserName() {
        return "Advertiser";
    }

    /**
     * Both media views are ignored, while the SDK fills them with the ad's image and icon;
     * onLoggingImpression is also never called here.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView) {
        unregisterView();
        registeredView = view;
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(this);
        });
    }

    public void unregisterView() {
        if (registeredView != null) registeredView.setOnClickListener(null);
        registeredView = null;
    }

    public void destroy() {
        unregisterView();
        listener = null;
        loaded = false;
    }

    public static class NativeLoadAdConfigBuilder {
        private NativeAdListener listener;

        public NativeLoadAdConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {
        private final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
