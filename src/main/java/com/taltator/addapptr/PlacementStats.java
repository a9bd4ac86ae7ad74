/*
 * Counts a placement's ad spaces, requests, responses, impressions, viewable impressions and
 * clicks in the shared Reports under the placement's name. Each count is passed on to the app's
 * StatisticsListener when one is set. Ad spaces carry no network; every other count takes its
 * network from the AdConfig. afterBannerClick counts nothing itself and only logs.
 */
package com.taltator.addapptr;

import android.util.Log;

import com.taltator.addapptr.internal.config.AdConfig;
import com.taltator.addapptr.internal.module.Logger;
import com.taltator.addapptr.module.ServerLogger;

/**
 * Counts what happens on one placement: for the app's StatisticsListener and for the reports.
 */
class PlacementStats {
    private final String placementName;
    private final Reports reports;
    /**
     * Null until the app sets one; every report checks it, so counts reach Reports even without a
     * listener.
     */
    private AATKit.StatisticsListener statisticsListener;

    PlacementStats(String placementName, Reports reports) {
        this.placementName = placementName;
        this.reports = reports;
    }

    void setStatisticsListener(AATKit.StatisticsListener statisticsListener) {
        this.statisticsListener = statisticsListener;
    }

    void reportAdSpace() {
        // An ad space belongs to no network, so it is counted with a null network and the listener
        // call takes no argument.
        reports.count(placementName, null, Reports.AD_SPACE);
        if (statisticsListener != null) {
            statisticsListener.countedAdSpace();
        }
    }

    void reportRequest(AdConfig config) {
        reports.count(placementName, config.getNetwork(), Reports.REQUEST);
        if (statisticsListener != null) {
            statisticsListener.countedRequest(config.getNetwork());
        }
    }

    void reportResponse(AdConfig config) {
        reports.count(placementName, config.getNetwork(), Reports.RESPONSE);
        if (statisticsListener != null) {
            statisticsListener.countedResponse(config.getNetwork());
        }
    }

    void reportImpression(AdConfig config) {
        reports.count(placementName, config.getNetwork(), Reports.IMPRESSION);
        if (statisticsListener != null) {
            statisticsListener.countedImpression(config.getNetwork());
        }
        // A direct-deal impression is counted twice: once as an impression, and again under
        // DIRECT_DEAL_IMPRESSION.
        if (config.isDirectDeal()) {
            reports.count(placementName, config.getNetwork(), Reports.DIRECT_DEAL_IMPRESSION);
            if (statisticsListener != null) {
                statisticsListener.countedDirectDealImpression(config.getNetwork());
            }
        }
    }

    void reportVimpression(AdConfig config) {
        reports.count(placementName, config.getNetwork(), Reports.VIMPRESSION);
        if (statisticsListener != null) {
            statisticsListener.countedVimpression(config.getNetwork());
        }
    }

    void reportClick(AdConfig config) {
        reports.count(placementName, config.getNetwork(), Reports.CLICK);
        if (statisticsListener != null) {
            statisticsListener.countedClick(config.getNetwork());
        }
    }

    /**
     * A banner was clicked (the click itself is counted by reportClick): logged, and sent to the
     * server when the rules ask for load logs.
     */
    void afterBannerClick(AdConfig config) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Banner of " + config.getNetwork() + " clicked on placement " + placementName);
        }
        // Sent to the server only when AdController has the LOGLOAD option enabled, the same
        // switch that Placement's load checks.
        if (AdController.isOptionEnabled("LOGLOAD")) {
            ServerLogger.log("Banner clicked on placement:" + placementName + ", network:" + config.getNetwork());
        }
    }
}
