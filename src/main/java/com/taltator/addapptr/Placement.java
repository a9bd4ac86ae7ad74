/*
 * Base of all placements. It keeps the configs from the current rules, the listener, the activity
 * of the last resume and the auto-reload timer, and leaves loading, showing and views to
 * subclasses. A load needs configs and an activity; when either is missing, the load is put off
 * until configsFinishedDownloading or resume. Auto-reload runs on a main-thread handler and ticks
 * only while the activity is resumed. Loaded ads report shows, clicks, pauses, rewards, viewable
 * impressions and expiry through one shared InteractionListener, which routes them to handle
 * methods that subclasses override.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.taltator.addapptr.internal.ad.Ad;
import com.taltator.addapptr.internal.config.AdConfig;
import com.taltator.addapptr.internal.module.Logger;
import com.taltator.addapptr.internal.module.TargetingInformation;
import com.taltator.addapptr.module.ServerLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A place in the app where ads show: it takes its configs from the rules, loads through an
 * AdProvider, counts, and tells its PlacementListener what happens.
 */
public abstract class Placement extends com.taltator.addapptr.internal.Placement {
    /**
     * The auto-reload interval in seconds, used until startAutoReload or setAutoReloadInterval
     * gives a positive value.
     */
    static final int DEFAULT_AUTO_RELOAD_SECONDS = 30;

    private final String name;
    private final PlacementSize size;
    private final boolean autoReloadSupported;
    private final PlacementStats stats;
    /**
     * Bound to the main looper, so auto-reload ticks run on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final TargetingInformation targetingInformation = new TargetingInformation();
    private final Ad.InteractionListener interactionListener = new InteractionListener();
    /**
     * Times of impressions counted while a frequency cap is set; isFrequencyCapReached prunes
     * entries older than the cap period.
     */
    private final LinkedList<Long> impressionTimes = new LinkedList<>();
    /**
     * A single instance, so removeCallbacks can cancel a pending tick before another is posted.
     */
    private final Runnable autoReloadRunnable = this::onAutoReloadTick;
    private ArrayList<AdConfig> configs = new ArrayList<>();
    private PlacementListener listener;
    /**
     * Held weakly, so the placement does not keep the activity alive; it starts empty, which makes
     * load wait for the first resume.
     */
    private WeakReference<Activity> activityReference = new WeakReference<>(null);
    private int id = -1;
    private boolean autoReload;
    private int autoReloadSeconds = DEFAULT_AUTO_RELOAD_SECONDS;
    /**
     * Set when a load could not start for lack of configs or of an activity;
     * configsFinishedDownloading and resume try the load again.
     */
    private boolean loadWhenConfigsArrive;
    /**
     * Guards handlePauseForAd and handleResumeAfterAd, so the listener hears each pause once and
     * hears of a resume only after a pause.
     */
    private boolean pausedForAd;
    /**
     * The last ad passed to handleAdLoad; handleImpression takes its price only if its config is
     * the one being counted.
     */
    private Ad lastLoadedAd;
    private AATKitReward lastReward;
    private int frequencyCap;
    private long frequencyCapPeriodMillis;

    /**
     * @param autoReloadSupported whether the placement loads by itself on a timer (startAutoReload)
     */
    protected Placement(String name, PlacementSize size, boolean autoReloadSupported) {
        this.name = name;
        this.size = size;
        this.autoReloadSupported = autoReloadSupported;
        this.stats = new PlacementStats(name, AdController.getReports());
    }

    public String getName() {
        return name;
    }

    public PlacementSize getSize() {
        return size;
    }

    int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    PlacementStats getStats() {
        return stats;
    }

    void setListener(PlacementListener listener) {
        this.listener = listener;
    }

    PlacementListener getListener() {
        return listener;
    }

    /**
     * @return this placement's configs from the current rules (empty before any rules came)
     */
    ArrayList<AdConfig> getConfigs() {
        return configs;
    }

    /**
     * Every size but Fullscreen and RewardedVideo maps to BANNER, multi-size banners included.
     */
    public AdType getAdType() {
        switch (size) {
            case Fullscreen:
                return AdType.FULLSCREEN;
            case RewardedVideo:
                return AdType.REWARDED;
            default:
                return AdType.BANNER;
        }
    }

    protected Activity getActivity() {
        return activityReference.get();
    }

    AATKitReward getLastReward() {
        return lastReward;
    }

    /**
     * New rules came: the placement takes its configs from them and starts a load it had to put off.
     */
    public void configsFinishedDownloading() {
        // Configs are replaced on every download of rules; the load that was put off starts only
        // if the activity is also resumed.
        configs = AdController.getConfigsFor(this);
        if (loadWhenConfigsArrive && !configs.isEmpty() && isActivityResumed()) {
            loadWhenConfigsArrive = false;
            load();
        }
    }

    void setFrequencyCap(int impressions, int periodSeconds) {
        frequencyCap = impressions;
        // Stored in milliseconds to compare with System.currentTimeMillis; a cap of 0 or less
        // turns the check off.
        frequencyCapPeriodMillis = periodSeconds * 1000L;
    }

    boolean isFrequencyCapReached() {
        if (frequencyCap <= 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        Iterator<Long> iterator = impressionTimes.iterator();
        while (iterator.hasNext()) {
            // Drops every timestamp at least one period old, so only impressions within the last
            // period count; e.g. a cap of 2 per 60 s with impressions 70 s and 10 s ago leaves
            // one, so the cap is not reached.
            if (now - iterator.next() >= frequencyCapPeriodMillis) {
                iterator.remove();
            }
        }
        return impressionTimes.size() >= frequencyCap;
    }

    void reportAdSpace() {
        stats.reportAdSpace();
    }

    public void countAdSpace() {
        reportAdSpace();
    }

    /**
     * Loads a new ad (without configs, as soon as they come).
     *
     * @return true if a load started
     */
    public boolean reload(boolean countAdSpace) {
        if (countAdSpace) {
            reportAdSpace();
        }
        return load();
    }

    /**
     * AATKit.reloadPlacement: unless forced, refused while an ad is loading (and, for ads the app
     * shows, while one waits to show).
     */
    boolean reloadPlacement(boolean forced) {
        // An unforced reload is refused while a load runs, or while an ad waits in a placement
        // that keeps its ad until shown (replacesAdOnReload false, as in fullscreens).
        if (!forced && (isLoading() || (hasAd() && !replacesAdOnReload()))) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "Placement " + name + " already has or loads an ad");
            }
            return false;
        }
        // An accepted reload always counts an ad space.
        return reload(true);
    }

    private boolean load() {
        // Without configs or an activity the load is remembered instead of started, and the caller
        // gets false either way.
        if (configs.isEmpty()) {
            loadWhenConfigsArrive = true;
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "No rules for placement " + name + " yet, it loads when they come");
            }
            return false;
        }
        if (getActivity() == null) {
            loadWhenConfigsArrive = true;
            return false;
        }
        if (AdController.isOptionEnabled("LOGLOAD")) {
            ServerLogger.log("LoadAd called for placement:" + name + ", size:" + size);
        }
        return startLoad();
    }

    /**
     * Starts the load through the placement's provider.
     */
    protected boolean startLoad() {
        // The base placement loads nothing and reports that no load started; ProviderPlacement
        // overrides this.
        return false;
    }

    protected boolean isLoading() {
        return false;
    }

    /**
     * @return true for placements whose reload replaces the ad they show (banners)
     */
    protected boolean replacesAdOnReload() {
        return true;
    }

    boolean hasAd() {
        return false;
    }

    boolean show() {
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(this, "Placement " + name + " cannot be shown, its ads show by themselves");
        }
        return false;
    }

    View getPlacementView() {
        return null;
    }

    void setContentGravity(int gravity) {
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(this, "Placement " + name + " has no view whose content gravity could be set");
        }
    }

    void setTargetingInfo(Map<String, List<String>> info) {
        targetingInformation.setKeywordTargetingMap(info);
    }

    void setContentTargetingUrl(String url) {
        targetingInformation.setContentTargetingUrl(url);
    }

    void startAutoReload(int seconds) {
        if (!autoReloadSupported) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Placement " + name + " does not reload by itself");
            }
            return;
        }
        // Seconds of 0 or less keep the current interval.
        if (seconds > 0) {
            autoReloadSeconds = seconds;
        }
        if (autoReload) {
            return; // already running: the next round comes at its time
        }
        autoReload = true;
        handler.removeCallbacks(autoReloadRunnable);
        // A first start ticks at once when the activity is resumed, loading if wanted; otherwise
        // the first tick comes with resume.
        if (isActivityResumed()) {
            onAutoReloadTick();
        }
    }

    void stopAutoReload() {
        autoReload = false;
        handler.removeCallbacks(autoReloadRunnable);
    }

    void setAutoReloadInterval(int seconds) {
        if (seconds > 0) {
            autoReloadSeconds = seconds;
        }
    }

    boolean isAutoReloading() {
        return autoReload;
    }

    int getAutoReloadSeconds() {
        return autoReloadSeconds;
    }

    /**
     * One round of auto-reload: load when the placement wants a new ad, then wait the interval.
     */
    private void onAutoReloadTick() {
        // A tick that arrives after a stop or a pause ends the chain without posting another.
        if (!autoReload || !isActivityResumed()) {
            return;
        }
        if (wantsAutoReload()) {
            reload(countsAdSpaceOnAutoReload());
        }
        // Removing first leaves at most one pending tick; e.g. an interval of 30 s posts the next
        // tick 30000 ms later.
        handler.removeCallbacks(autoReloadRunnable);
        handler.postDelayed(autoReloadRunnable, autoReloadSeconds * 1000L);
    }

    /**
     * @return whether an auto-reload round loads now (banners: each round; fullscreens: when no ad waits)
     */
    protected boolean wantsAutoReload() {
        return !isLoading();
    }

    protected boolean countsAdSpaceOnAutoReload() {
        return true;
    }

    final void resume(Activity activity) {
        setActivityResumed(true);
        onResume(activity);
        // The app is back: an ad that paused it (a banner's click, a fullscreen) is over, even if
        // its network did not say so.
        handleResumeAfterAd();
        // A load put off for lack of an activity, or for configs that have since come, starts on
        // resume.
        if (loadWhenConfigsArrive && !configs.isEmpty()) {
            loadWhenConfigsArrive = false;
            load();
        }
        // Resume restarts the timer with an immediate tick instead of waiting out the rest of the
        // old interval.
        if (autoReload) {
            handler.removeCallbacks(autoReloadRunnable);
            onAutoReloadTick();
        }
    }

    final void pause() {
        setActivityResumed(false);
        // Pausing cancels the pending tick, but autoReload stays set, so resume starts the timer
        // again.
        handler.removeCallbacks(autoReloadRunnable);
        onPause();
    }

    public void onResume(Activity activity) {
        activityReference = new WeakReference<>(activity);
    }

    public void onPause() {
    }

    void destroy() {
        // Stops the timer and drops the listener, so placement events no longer reach a
        // PlacementListener.
        stopAutoReload();
        setListener(null);
    }

    void handleAdLoad(Ad ad) {
        lastLoadedAd = ad;
        ad.setInteractionListener(interactionListener);
    }

    void handleImpression(AdConfig config) {
        stats.reportImpression(config);
        // Impression times are kept only while a cap is set, so a cap set later starts with an
        // empty period.
        if (frequencyCap > 0) {
            impressionTimes.add(System.currentTimeMillis());
        }
        if (getImpressionListener() != null) {
            // The price is 0 when the counted config is not that of the last loaded ad; the banner
            // size is reported only for banner configs that have one.
            double price = lastLoadedAd != null && lastLoadedAd.getConfig() == config ? lastLoadedAd.getPrice() : 0;
            String bannerSize = config.getSize() == AdType.BANNER && config.getBannerSize() != null
                    ? config.getBannerSize().toString() : null;
            getImpressionListener().didCountImpression(new AATKitImpression(bannerSize, config.getNetwork(),
                    config.getAdId(), config.isDirectDeal(), config.getMediationType(), price));
        }
    }

    void handlePauseForAd() {
        if (pausedForAd) {
            return;
        }
        pausedForAd = true;
        if (listener != null) {
            listener.onPauseForAd(this);
        }
    }

    void handleResumeAfterAd() {
        if (!pausedForAd) {
            return;
        }
        pausedForAd = false;
        if (listener != null) {
            listener.fallbackOnResumeFromAd(this);
        }
    }

    protected void handleAdClick(Ad ad) {
        stats.reportClick(ad.getConfig());
    }

    protected void handleAdShown(Ad ad) {
    }

    protected void handleAdExpired(Ad ad) {
    }

    void notifyAdLoaded() {
        if (listener != null) {
            listener.onPlacementAdLoad(this);
        }
    }

    void notifyAdLoadFailed() {
        if (listener != null) {
            listener.onPlacementAdLoadFail(this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name='" + name + "', size=" + size + ", id=" + id + "}";
    }

    /**
     * Passes what a loaded ad does to the placement.
     */
    private final class InteractionListener implements Ad.InteractionListener {
        @Override
        public void onAdShown(Ad ad) {
            handleAdShown(ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            handleAdClick(ad);
        }

        @Override
        public void onPauseForAd(Ad ad) {
            handlePauseForAd();
        }

        @Override
        public void onResumeAfterAd(Ad ad) {
            handleResumeAfterAd();
        }

        @Override
        public void onShowingEmpty(Ad ad) {
            // An ad that shows nothing is passed to the listener as an empty ad and is not counted
            // here.
            if (listener != null) {
                listener.onEmptyAdShown(Placement.this);
            }
        }

        @Override
        public void onUserEarnedIncentive(Ad ad, AATKitReward reward) {
            // The reward is stored before the listener hears of it, so getLastReward already
            // returns it inside the callback.
            lastReward = reward;
            if (listener != null) {
                listener.onUserEarnedIncentive(Placement.this);
            }
        }

        @Override
        public void onViewableImpression(Ad ad) {
            stats.reportVimpression(ad.getConfig());
        }

        @Override
        public void onAdExpired(Ad ad) {
            handleAdExpired(ad);
        }
    }
}
