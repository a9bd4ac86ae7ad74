package com.taltator.addapptr;

import android.util.Log;

import com.taltator.addapptr.internal.config.AdConfig;
import com.taltator.addapptr.internal.module.Logger;
import com.taltator.addapptr.internal.module.TargetingInformation;

import java.util.ArrayList;

/**
 * Class responsible for asking adapters to load a banner ad for the BannerRequest associated with it.
 * BannerPlacementImplementation creates it, associates a BannerRequest with it and calls the "load" method.
 */
class BannerAdProvider extends AdProvider {

    /**
     * Set by the placement before load and cleared to null once the load finishes. load and
     * getPlacementTargetingInformation dereference it, so it must be set while a load runs.
     */
    private BannerRequest request;

    BannerAdProvider(PlacementSize size, PlacementStats stats, String placementName) {
        super(size, stats, placementName, false, false, true);
    }

    /**
     * Override method that strips out all ad configurations whose bannerSize is not among the request's banner sizes.
     * @param configs - ArrayList of AdConfigs. Typically it is passed by BannerPlacementImplementation class.
     * @param placementTargetingInformation - TargetingInformation instance
     */
    @Override
    public synchronized void load(ArrayList<AdConfig> configs, TargetingInformation placementTargetingInformation) {
        // Null banner sizes means no filtering, so every config is kept. The caller's list is not
        // modified; a new filtered list replaces it.
        if (request.getBannerSizes() != null) {
            ArrayList<AdConfig> filteredConfigs = new ArrayList<>();
            for (AdConfig adConfig : configs) {
                if (request.getBannerSizes().contains(adConfig.getBannerSize())) {
                    filteredConfigs.add(adConfig);
                }
            }
            configs = filteredConfigs;
        }
        // Reached both when no configs were passed and when none match the sizes. The listener
        // gets the failure and super.load is not called.
        if (configs.isEmpty()) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.i(this, "Failed to load ad. No ad configs matching required banner size found.");
            }

            if (getListener() != null) {
                getListener().onFailedToLoadAd("No ad configs matching required banner size found.");
            }
        } else {
            super.load(configs, placementTargetingInformation);
        }
    }

    /**
     * Get targeting information mechanism (from the delegate or the configuration)
     *
     * @param network - AdNetwork that will use this targeting information
     */
    @Override
    TargetingInformation getPlacementTargetingInformation(AdNetwork network) {
        TargetingInformation targetingInformation = new TargetingInformation();
        targetingInformation.setContentTargetingUrl(request.getContentTargetingUrl());
        // When a delegate exists, only the delegate decides and the whitelist is ignored. Without
        // a delegate, an empty whitelist gives every network the request's targeting.
        if (request.getDelegate() != null) {
            if (request.getDelegate().shouldUseTargeting(request, network)) {
                targetingInformation.setKeywordTargetingMap(request.getTargetingInformation());
            }
        } else if (AdController.getNetworkWhitelistForTargeting().isEmpty() ||
                AdController.getNetworkWhitelistForTargeting().contains(network)) {
            targetingInformation.setKeywordTargetingMap(request.getTargetingInformation());
        }
        return targetingInformation;
    }

    public void setRequest(BannerRequest request) {
        this.request = request;
    }
}
