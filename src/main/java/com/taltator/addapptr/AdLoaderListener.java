package com.taltator.addapptr;

import com.taltator.addapptr.internal.ad.Ad;
import com.taltator.addapptr.internal.config.AdConfig;

/**
 * Hears what an AdProvider does with one load: each network it asks, and the outcome.
 */
interface AdLoaderListener {
    void onAdRequested(AdConfig adConfig);

    /**
     * The load stopped before asking the network of this config (no activity to load with).
     */
    void onAdNotRequested(AdConfig adConfig);

    void onAdLoaded(Ad ad);

    void onFailedToLoadAd(String error);
}
