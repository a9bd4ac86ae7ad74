/*
 * Connects a placement to an AdProvider of its own. A load hands the current configs and targeting
 * to the provider, which reports back through AdLoaderListener. Each request is counted when the
 * provider makes it, and a config the provider does not request counts as a failed load.
 */
package com.taltator.addapptr;

import android.app.Activity;

import com.taltator.addapptr.internal.config.AdConfig;

/**
 * A placement whose ads an AdProvider loads from the placement's configs: what the fixed banner,
 * multi-size banner and fullscreen placements share.
 */
abstract class ProviderPlacement extends Placement implements AdLoaderListener {
    private final AdProvider provider;

    ProviderPlacement(String name, PlacementSize size, boolean fullscreen, boolean rewarded, boolean banner) {
        // Every provider placement supports auto-reload.
        super(name, size, true);
        provider = new AdProvider(size, getStats(), name, fullscreen, rewarded, banner);
    }

    @Override
    protected boolean startLoad() {
        provider.setListener(this);
        provider.load(getConfigs(), targetingInformation);
        // Reports a started load whenever it is called; whether a request goes out is left to the
        // provider.
        return true;
    }

    @Override
    protected boolean isLoading() {
        return provider.isLoading();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        provider.onResume(activity);
    }

    @Override
    public void onPause() {
        provider.onPause();
    }

    @Override
    void destroy() {
        super.destroy();
        provider.cancel();
    }

    @Override
    public void onAdRequested(AdConfig adConfig) {
        getStats().reportRequest(adConfig);
    }

    @Override
    public void onAdNotRequested(AdConfig adConfig) {
        notifyAdLoadFailed();
    }
}
