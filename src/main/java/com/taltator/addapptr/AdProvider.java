/*
 * Loads one ad for a placement by trying its configs one after another. load cancels any earlier
 * run, filters the configs with usable, orders them with order, and puts the result in the queue.
 * loadNext then takes one config at a time, builds its Ad and registers this provider as the Ad's
 * load listener. onAdLoaded ends the run, and onAdFailedToLoad moves on to the next config. Only
 * the Ad in currentAd counts, so callbacks from any other Ad are ignored or unloaded. onResume
 * must supply an activity before load; without one, the run stops with onAdNotRequested.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.internal.AdBuilder;
import com.taltator.addapptr.internal.CombinedRtaAdConfig;
import com.taltator.addapptr.internal.SupportedNetworks;
import com.taltator.addapptr.internal.ad.Ad;
import com.taltator.addapptr.internal.ad.FullscreenAd;
import com.taltator.addapptr.internal.config.AbstractAdConfig;
import com.taltator.addapptr.internal.config.AdConfig;
import com.taltator.addapptr.internal.module.GlobalTargetingInformation;
import com.taltator.addapptr.internal.module.Logger;
import com.taltator.addapptr.internal.module.TCF2NetworkStopList;
import com.taltator.addapptr.internal.module.TargetingInformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

/**
 * Loads one ad for a placement from its configs: it drops the networks that are disabled, that
 * the app carries no SDK for, or that consent stops; orders the rest by priority (1 first) and,
 * within a priority, at random weighted by percentage (the auction rules of a priority count as
 * one); then asks one network after the other until one delivers.
 */
class AdProvider implements Ad.LoadListener {

    /**
     * Static, so every provider shares one builder and one random source for the weighted
     * ordering.
     */
    private static final AdBuilder adBuilder = new AdBuilder();
    private static final Random random = new Random();

    private final PlacementSize size;
    private final String placementName;
    private final boolean rewarded;
    private final boolean banner;
    private AdLoaderListener listener;
    /**
     * Starts empty, so get() returns null until onResume has been called. The reference is weak,
     * so a destroyed activity also reads as null.
     */
    private WeakReference<Activity> activityReference = new WeakReference<>(null);
    /**
     * The configs still to be tried, in order. It is empty whenever no load is running.
     */
    private final LinkedList<AdConfig> queue = new LinkedList<>();
    private TargetingInformation placementTargetingInformation;
    /**
     * The single Ad being asked right now. It is set to null before an outcome is handled, so a
     * late callback from that Ad counts as stale.
     */
    private Ad currentAd;
    private boolean loading;

    /**
     * @param fullscreen the ads cover the screen (video ads follow AATKit.muteVideoAds)
     * @param rewarded   the ads are rewarded ones (also muted on request)
     * @param banner     the ads are banners, loaded in their config's banner size
     */
    AdProvider(PlacementSize size, PlacementStats stats, String placementName, boolean fullscreen, boolean rewarded, boolean banner) {
        this.size = size;
        this.placementName = placementName;
        this.rewarded = rewarded;
        this.banner = banner;
    }

    AdLoaderListener getListener() {
        return listener;
    }

    void setListener(AdLoaderListener listener) {
        this.listener = listener;
    }

    boolean isLoading() {
        return loading;
    }

    void onResume(Activity activity) {
        activityReference = new WeakReference<>(activity);
    }

    void onPause() {
    }

    /**
     * Starts a load; the listener hears each network asked and the outcome.
     */
    public synchronized void load(ArrayList<AdConfig> configs, TargetingInformation placementTargetingInformation) {
        // Clears any leftover queue and unloads an Ad still in flight, so two runs never mix their
        // configs or callbacks.
        cancel();
        this.placementTargetingInformation = placementTargetingInformation;
        queue.addAll(order(usable(configs)));
        loading = true;
        // With nothing usable the listener hears onFailedToLoadAd straight away, and no network is
        // asked.
        if (queue.isEmpty()) {
            finishWithFailure("No usable network in the rules of placement " + placementName);
        } else {
            loadNext();
        }
    }

    /**
     * Stops the running load; its ad, should it still arrive, is dropped.
     */
    synchronized void cancel() {
        queue.clear();
        if (currentAd != null) {
            Ad ad = currentAd;
            currentAd = null;
            ad.unload();
        }
        loading = false;
    }

    /**
     * The targeting a network gets: the placement's keywords, else the app-wide ones, if the network
     * may use keyword targeting; the placement's content URL, else the app-wide one.
     */
    TargetingInformation getPlacementTargetingInformation(AdNetwork network) {
        TargetingInformation global = GlobalTargetingInformation.Companion.getInstance();
        TargetingInformation targeting = new TargetingInformation();
        // An empty whitelist means every network may get keywords. Otherwise only listed networks
        // do, and the rest get no keyword map at all.
        if (AdController.getNetworkWhitelistForTargeting().isEmpty()
                || AdController.getNetworkWhitelistForTargeting().contains(network)) {
            if (placementTargetingInformation != null && placementTargetingInformation.getKeywordTargetingMap() != null) {
                targeting.setKeywordTargetingMap(placementTargetingInformation.getKeywordTargetingMap());
            } else {
                targeting.setKeywordTargetingMap(global.getKeywordTargetingMap());
            }
        }
        // The content URL is not restricted by the whitelist. The placement's URL wins, and the
        // app-wide one is used only when the placement has none.
        String url = placementTargetingInformation == null ? null : placementTargetingInformation.getContentTargetingUrl();
        targeting.setContentTargetingUrl(url != null ? url : global.getContentTargetingUrl());
        return targeting;
    }

    private List<AdConfig> usable(List<AdConfig> configs) {
        // Banner takes precedence over rewarded, so a provider flagged as both only keeps BANNER
        // rules.
        AdType type = banner ? AdType.BANNER : rewarded ? AdType.REWARDED : AdType.FULLSCREEN;
        List<AdConfig> result = new ArrayList<>();
        for (AdConfig config : configs) {
            AdNetwork network = config.getNetwork();
            String reason = null;
            // The checks run in this order and only the first failing reason is logged. A disabled
            // network without an SDK, for example, is reported only as disabled.
            if (config.getSize() != type) {
                reason = "is no " + type + " rule";
            } else if (!AdController.isNetworkEnabled(network)) {
                reason = "is disabled";
            } else if (!SupportedNetworks.hasSDKForNetwork(network)) {
                reason = "has no SDK in the app";
            } else if (TCF2NetworkStopList.isNetworkStopped(network)) {
                reason = "is stopped for lack of consent";
            } else if (config.getPercentage() <= 0) {
                reason = "has percentage 0";
            }
            if (reason == null) {
                result.add(config);
            } else if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "Skipping " + network + " for placement " + placementName + ": it " + reason);
            }
        }
        return result;
    }

    private static List<AdConfig> order(List<AdConfig> configs) {
        // TreeMap iterates its keys in ascending order, so priority 1 is queued before priority 2
        // and so on.
        TreeMap<Integer, List<AdConfig>> byPriority = new TreeMap<>();
        for (AdConfig config : configs) {
            List<AdConfig> group = byPriority.get(config.getPriority());
            if (group == null) {
                group = new ArrayList<>();
                byPriority.put(config.getPriority(), group);
            }
            group.add(config);
        }
        List<AdConfig> ordered = new ArrayList<>();
        for (List<AdConfig> group : byPriority.values()) {
            // The auction (RTA) rules of a priority take one place together, with their summed
            // percentage; when it comes, they are asked in CombinedRtaAdConfig's order.
            List<AbstractAdConfig> rest = new ArrayList<>();
            CombinedRtaAdConfig auction = null;
            for (AdConfig config : group) {
                if (config.isRtaRule()) {
                    if (auction == null) {
                        auction = new CombinedRtaAdConfig(config.getPriority());
                        rest.add(auction);
                    }
                    auction.addConfig(config);
                } else {
                    rest.add(config);
                }
            }
            // This is a weighted draw without replacement. With weights 60, 30 and 10 the total is
            // 100; a pick of 75 becomes 15 after the first, then -15 after the second, so the
            // second is taken. The next draw then uses 60 and 10 with a total of 70.
            while (!rest.isEmpty()) {
                int total = 0;
                for (AbstractAdConfig config : rest) {
                    total += config.getPercentage();
                }
                // nextInt returns a value from 0 up to total minus 1, so the subtraction loop
                // always drops below zero by the last entry.
                int pick = random.nextInt(total);
                for (int i = 0; i < rest.size(); i++) {
                    pick -= rest.get(i).getPercentage();
                    if (pick < 0) {
                        AbstractAdConfig picked = rest.remove(i);
                        if (picked instanceof CombinedRtaAdConfig) {
                            // A picked auction group takes its place as a block, so all its rules
                            // are queued back to back.
                            ordered.addAll(((CombinedRtaAdConfig) picked).getAdConfigs());
                        } else {
                            ordered.add((AdConfig) picked);
                        }
                        break;
                    }
                }
            }
        }
        return ordered;
    }

    private synchronized void loadNext() {
        // poll returns null once the queue is empty, which means every config has been tried.
        AdConfig config = queue.poll();
        if (config == null) {
            finishWithFailure("No network had an ad for placement " + placementName);
            return;
        }
        Activity activity = activityReference.get();
        // Without an activity the run ends quietly. The queue is cleared and only onAdNotRequested
        // is sent, not onFailedToLoadAd.
        if (activity == null) {
            queue.clear();
            loading = false;
            if (listener != null) {
                listener.onAdNotRequested(config);
            }
            return;
        }
        Ad ad;
        try {
            // If building fails, the config is skipped and the next one is tried at once,
            // recursing until one builds or the queue runs out.
            ad = adBuilder.build(config);
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Cannot make an ad for " + config, e);
            }
            loadNext();
            return;
        }
        // Config, targeting and listener are all set before load is called, since the Ad may call
        // back during load itself.
        ad.setConfig(config);
        ad.setTargetingInformation(getPlacementTargetingInformation(config.getNetwork()));
        ad.setLoadListener(this);
        if (ad instanceof FullscreenAd) {
            InternalAccess.muteVideoAds((FullscreenAd) ad, AdController.areVideoAdsMuted());
        }
        // currentAd is set before load, so a callback fired synchronously inside load matches it
        // and is not taken as stale.
        currentAd = ad;
        if (listener != null) {
            listener.onAdRequested(config);
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Asking " + config.getNetwork() + " for placement " + placementName + " (" + size + ")");
        }
        boolean started;
        try {
            // Only banners get a size, taken from the config's banner size. Other ads get null.
            started = ad.load(activity, config.getAdId(), banner ? config.getBannerSize() : null);
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Loading " + config.getNetwork() + " failed", e);
            }
            started = false;
        }
        // A network that refuses at once without telling its listener is failed here.
        if (!started && currentAd == ad) {
            // If the Ad already reported an outcome during load, currentAd has changed and no
            // second failure is sent for it.
            onAdFailedToLoad(ad, "The network did not start loading");
        }
    }

    /**
     * The queue is left as it is, because every caller reaches this point with the queue already
     * empty.
     */
    private void finishWithFailure(String reason) {
        loading = false;
        if (listener != null) {
            listener.onFailedToLoadAd(reason);
        }
    }

    @Override
    public synchronized void onAdLoaded(Ad ad) {
        // A stale Ad, from a cancelled run or a former attempt, is unloaded and never handed to
        // the listener.
        if (ad != currentAd) {
            ad.unload();
            return;
        }
        currentAd = null;
        queue.clear();
        loading = false;
        // Detaching the load listener stops any later callback from this Ad reaching the provider.
        ad.setLoadListener(null);
        if (listener != null) {
            listener.onAdLoaded(ad);
        } else {
            // With no listener to take it, the loaded Ad is unloaded rather than kept.
            ad.unload();
        }
    }

    @Override
    public synchronized void onAdFailedToLoad(Ad ad, String reason) {
        if (ad != currentAd) {
            return;
        }
        currentAd = null;
        // The failed Ad is unloaded before moving on, so no more than one Ad from this run stays
        // alive.
        ad.unload();
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, ad.getConfig().getNetwork() + " has no ad for placement " + placementName + ": " + reason);
        }
        // Tries the next config. Once the queue is empty, this ends in finishWithFailure.
        loadNext();
    }
}
