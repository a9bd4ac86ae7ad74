/*
 * Serves banner requests through a small pool of BannerAdProvider loaders. requestAd checks a
 * request, marks it used and counts ad space unless counting is manual, then requestAdInternal
 * gives it to a free loader, queues it in pendingRequests, or, when no configs exist yet, posts a
 * 10-second timeout that fails it unless configsFinishedDownloading retries it first. A running
 * request is kept in currentAdRequests, and each listener outcome goes through onAdLoadFinished,
 * which frees the loader and starts the next queued request. cancel looks for a request in these
 * three places in turn. Loaders are created only while a resumed activity is still referenced, so
 * onPause and onResume also govern when queued requests can start.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;

import com.taltator.addapptr.internal.ad.Ad;
import com.taltator.addapptr.internal.ad.BannerAd;
import com.taltator.addapptr.internal.config.AdConfig;
import com.taltator.addapptr.internal.module.Logger;
import com.taltator.addapptr.module.ServerLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

class BannerPlacementImplementation extends Placement implements BannerPlacement, BannerPlacementLayout.BannerDestroyListener {

    /**
     * Fails one request whose placement had no configs when it was made. It stays in
     * emptyConfigAdFailRunnables so cancel can remove it and configsFinishedDownloading can turn
     * it back into a real load.
     */
    private class NoConfigTimeoutRunnable implements Runnable {
        private BannerRequest request;

        NoConfigTimeoutRunnable(BannerRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            // Removing itself first means the list only ever holds timeouts that have not fired
            // yet.
            emptyConfigAdFailRunnables.remove(this);
            BannerRequestCompletionListener completionListener = request.getCompletionListener();
            if (completionListener != null) {
                completionListener.onRequestCompleted(null, new BannerRequestError("Config for placement: " + getName() + " is empty"));
            }
        }

        BannerRequest getRequest() {
            return request;
        }
    }

    private final Context applicationContext;
    private final Handler handler;

    /**
     * Used as a set of loaded ads whose layouts are still alive; the Void values are always null.
     * Weak keys let an ad drop out once nothing else holds it, and onPause and onResume walk the
     * keys to pause and resume each live banner.
     */
    private final Map<Ad, Void> loadedBannersWeakMap;

    private final List<NoConfigTimeoutRunnable> emptyConfigAdFailRunnables = new ArrayList<>();
    private final List<BannerAdProvider> adLoaders = new ArrayList<>();
    private final Map<BannerRequest, BannerAdProvider> currentAdRequests = new HashMap<>();
    private final Queue<BannerRequest> pendingRequests = new LinkedList<>();
    private WeakReference<Activity> activityReference;
    private BannerConfiguration configuration;

    /**
     * Keeps its own BannerConfiguration, built from the given one or a default when null. The
     * Handler is bound to the calling thread's Looper, so the timeout runnables run on that
     * thread.
     */
    BannerPlacementImplementation(String placementName, Context context, BannerConfiguration configuration) {
        super(placementName, PlacementSize.MultiSizeBanner, false);
        if (configuration == null) {
            this.configuration = new BannerConfiguration();
        } else {
            this.configuration = new BannerConfiguration(configuration);
        }
        this.applicationContext = context;
        this.handler = new Handler();
        this.loadedBannersWeakMap = Collections.synchronizedMap(new WeakHashMap<>());
    }

    @Override
    public void requestAd(BannerRequest request, BannerRequestCompletionListener completionListener) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.i(this, "Requested ad for placement " + getName() + " with request: " + request + " and listener: " + completionListener);
        }
        if (request == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Ad request ignored, request cannot be null.");
            }
        } else if (completionListener == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Ad request ignored, completion listener cannot be null.");
            }
        } else if (request.isCancelled()) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Ad request ignored, this banner request was cancelled.");
            }
        } else if (request.wasUtilized()) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Ad request ignored, this banner request has already been utilized.");
            }
        } else {
            request.setWasUtilized(true);
            request.setCompletionListener(completionListener);
            if (!configuration.isManualAdSpaceCounting()) {
                super.reportAdSpace();
            }
            requestAdInternal(request);
        }
    }

    @Override
    public boolean reload(boolean countAdSpace) {
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(this, "Cannot call \"reloadPlacement\" on this type of placement. Use BannerPlacement.requestAd method instead.");
        }
        return false;
    }

    /**
     * Also re-entered from onAdLoadFinished and onResume; the lock is reentrant. The loader's
     * listener, request and currentAdRequests entry are all set before load, because
     * BannerAdProvider.load reads the request's banner sizes and can fail at once when none match.
     * That failure reaches onAdLoadFinished, which must then find and remove the entry. Targeting
     * is passed as null because the loader builds it from the request itself.
     */
    private synchronized void requestAdInternal(BannerRequest request) {
        if (!getConfigs().isEmpty()) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.i(this, "Loading ad for placement " + getName() + " with request: " + request);
            }
            if (AdController.isOptionEnabled("LOGLOAD")) {
                ServerLogger.log("LoadAd called for placement:" + getName() + ", size:" + getSize());
            }
            BannerAdProvider adLoader = getAdLoader();
            if (adLoader != null) {
                adLoader.setListener(createLoadListener(request, adLoader, request.getCompletionListener()));
                currentAdRequests.put(request, adLoader);
                adLoader.setRequest(request);
                adLoader.load(getConfigs(), null);
            } else {
                // All loaders are busy, or none could be created without an activity. The request
                // waits until a running load finishes or the placement resumes.
                pendingRequests.add(request);
            }
        } else {
            if (AdController.isOptionEnabled("LOGLOAD")) {
                ServerLogger.log("LoadAd called for placement without rules available:" + getName() + ", size:" + getSize());
            }
            postOnNoConfigFailTimeoutAction(request);
        }
    }

    /**
     * The 10-second delay gives the config download time to finish. If it finishes first,
     * configsFinishedDownloading removes this timeout and loads the request instead.
     */
    private void postOnNoConfigFailTimeoutAction(BannerRequest request) {
        NoConfigTimeoutRunnable emptyConfigFailRunnable = new NoConfigTimeoutRunnable(request);
        emptyConfigAdFailRunnables.add(emptyConfigFailRunnable);
        handler.postDelayed(emptyConfigFailRunnable, 10 * 1000); //10 sec
    }

    /**
     * Each listener is tied to one request and one loader. onAdLoadFinished clears it from the
     * loader, so callbacks that come after that never reach this request.
     */
    private AdLoaderListener createLoadListener(final BannerRequest request, final BannerAdProvider loader, final BannerRequestCompletionListener completionListener) {
        return new AdLoaderListener() {
            @Override
            public void onAdRequested(AdConfig adConfig) {
                getStats().reportRequest(adConfig);
            }

            @Override
            public void onAdNotRequested(AdConfig adConfig) {
                // The loader is freed before the caller is told, so a queued request may start
                // before this failure is reported.
                onAdLoadFinished(request, loader);
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.i(this, "Ad for placement " + getName() + " and request: " + request + " was not requested.");
                }
                // A cancelled request is not told again, because cancel already reported it.
                if (completionListener != null && !request.isCancelled()) {
                    completionListener.onRequestCompleted(null, new BannerRequestError("Ad was not requested."));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The response is counted even when the request was cancelled meanwhile.
                getStats().reportResponse(ad.getConfig());
                if (request.isCancelled()) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.i(this, "Loaded ad for cancelled request: " + request);
                    }
                    // An ad that arrives after cancellation is unloaded at once. The loader is
                    // still freed so queued work goes on.
                    ad.unload();
                    onAdLoadFinished(request, loader);
                } else {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.i(this, "Loaded ad for placement " + getName() + " and request: " + request);
                    }
                    handleAdLoad(ad);
                    // Registering the layout's destroy listener and the weak map entry together
                    // means a destroyed banner leaves the pause and resume set.
                    BannerPlacementLayout bannerPlacementLayout = prepareNewBannerPlacementLayout(ad);
                    if (bannerPlacementLayout != null) {
                        bannerPlacementLayout.setDestroyListener(BannerPlacementImplementation.this);
                        loadedBannersWeakMap.put(ad, null);
                        // The impression is counted as soon as the layout is ready, before the
                        // caller receives it.
                        handleImpression(ad.getConfig());
                        onAdLoadFinished(request, loader);
                        if (completionListener != null) {
                            completionListener.onRequestCompleted(bannerPlacementLayout, null);
                        }
                    } else {
                        // A null layout means the ad's config has no banner size. The ad is
                        // unloaded so it isn't kept without a view.
                        ad.unload();
                        onAdLoadFinished(request, loader);
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.e(this, "Ad for placement " + getName() + " and request: " + request + " was loaded, but failed to prepare placement layout.");
                        }
                        if (completionListener != null) {
                            completionListener.onRequestCompleted(null, new BannerRequestError("Failed to prepare placement layout"));
                        }
                    }
                }
            }

            @Override
            public void onFailedToLoadAd(String error) {
                onAdLoadFinished(request, loader);
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.i(this, "Failed to load ad for placement " + getName() + " and request: " + request);
                }
                if (completionListener != null && !request.isCancelled()) {
                    completionListener.onRequestCompleted(null, new BannerRequestError(error));
                }
            }
        };
    }

    /**
     * The ad's own custom size takes precedence over the config's banner size, and only a custom
     * size can be marked as pixels. For example, a custom 300 by 250 in pixels is used as given,
     * while without one the config size is used with the pixel flag false. Returns null, after
     * logging, when the config carries no banner size.
     */
    private BannerPlacementLayout prepareNewBannerPlacementLayout(Ad ad) {
        BannerPlacementLayout bannerPlacementLayout;
        if (ad.getConfig().getBannerSize() != null) {
            int width, height;
            boolean areDimensionsInPixels = false;
            BannerAd.CustomSize customSize = ((BannerAd) ad).getCustomSize();
            if (customSize != null) {
                width = customSize.getWidth();
                height = customSize.getHeight();
                areDimensionsInPixels = customSize.areDimensionsInPixels();
            } else {
                width = ad.getConfig().getBannerSize().getWidth();
                height = ad.getConfig().getBannerSize().getHeight();
            }
            bannerPlacementLayout = new BannerPlacementLayout(width, height, Gravity.CENTER, applicationContext, areDimensionsInPixels);
            bannerPlacementLayout.presentAd((BannerAd) ad);
        } else {
            bannerPlacementLayout = null;
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Error, banner ad does not have information about size.");
            }
        }
        return bannerPlacementLayout;
    }

    /**
     * Detaching listener and request makes the loader reusable. Polling one pending request per
     * finished load keeps at most as many running loads as there are loaders.
     */
    private synchronized void onAdLoadFinished(BannerRequest request, BannerAdProvider loader) {
        loader.setListener(null);
        loader.setRequest(null);
        currentAdRequests.remove(request);

        BannerRequest pendingRequest = pendingRequests.poll();
        if (pendingRequest != null) {
            requestAdInternal(pendingRequest);
        }
    }

    /**
     * Looks for the request among running loads, then the queue, then the no-config timeouts. A
     * running load is stopped and its loader freed, which may start the next queued request. The
     * completion listener gets a cancellation error whenever one is set, even if the request was
     * already cancelled.
     */
    @Override
    public synchronized void cancel(BannerRequest request) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.i(this, "Canceling request: " + request + " for placement " + getName());
        }
        if (!request.isCancelled()) {
            request.setCancelled(true);
            if (currentAdRequests.containsKey(request)) {
                BannerAdProvider adProvider = currentAdRequests.get(request);
                adProvider.cancel();
                onAdLoadFinished(request, adProvider);
            } else if (pendingRequests.contains(request)) {
                pendingRequests.remove(request);
            } else {
                NoConfigTimeoutRunnable runnableToBeRemoved = null;
                for (NoConfigTimeoutRunnable runnable : emptyConfigAdFailRunnables) {
                    // Compared by identity, matching how the timeout was created for this exact
                    // request object.
                    if (runnable.getRequest() == request) {
                        runnableToBeRemoved = runnable;
                        break;
                    }
                }
                if (runnableToBeRemoved != null) {
                    handler.removeCallbacks(runnableToBeRemoved);
                    emptyConfigAdFailRunnables.remove(runnableToBeRemoved);
                }
            }
        }
        if (request.getCompletionListener() != null) {
            request.getCompletionListener().onRequestCompleted(null, new BannerRequestError("Request has been cancelled"));
        }
    }

    /**
     * Reuses the first idle loader. Otherwise it creates a new one while the pool is below
     * getNumberOfWorkers and an activity is still referenced. The new loader is resumed with that
     * activity before use. For example, with two workers both loading, it returns null and the
     * caller queues the request.
     */
    private BannerAdProvider getAdLoader() {
        BannerAdProvider adLoader = null;
        for (BannerAdProvider currentLoader : adLoaders) {
            if (!currentLoader.isLoading()) {
                adLoader = currentLoader;
                break;
            }
        }
        // Lazy initialisation of adLoaders
        if (adLoader == null && adLoaders.size() < configuration.getNumberOfWorkers()) {
            // Use activity if it is still alive at this point, we do not want to create AdLoader with null Activity
            Activity activity = null;
            if (activityReference != null) {
                activity = activityReference.get();
            }
            if (activity != null) {
                adLoader = new BannerAdProvider(getSize(), getStats(), getName());
                adLoader.onResume(activity);
                adLoaders.add(adLoader);
            } else if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Cannot prepare ad loader- activity is null!");
            }
        }
        return adLoader;
    }

    @Override
    public void configsFinishedDownloading() {
        super.configsFinishedDownloading();
        List<BannerRequest> reloadList = new ArrayList<>();
        for (NoConfigTimeoutRunnable runnable : emptyConfigAdFailRunnables) {
            handler.removeCallbacks(runnable);
            reloadList.add(runnable.getRequest());
        }
        emptyConfigAdFailRunnables.clear();
        for (BannerRequest request : reloadList) {
            requestAdInternal(request);
        }
    }

    @Override
    public void onPause() {
        for (AdProvider adProvider : adLoaders) {
            adProvider.onPause();
        }
        for (Ad ad : loadedBannersWeakMap.keySet()) {
            ad.pause();
        }
        if (activityReference != null) {
            activityReference.clear();
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (AdProvider adLoader : adLoaders) {
            adLoader.onResume(activity);
        }
        for (Ad ad : loadedBannersWeakMap.keySet()) {
            ad.resume(activity);
        }
        activityReference = new WeakReference<>(activity);
        //  Do not create new ad loaders here, this is done in getAdLoader method
        // Requests queued while paused start now; one that still finds no loader goes back to the queue.
        synchronized (this) {
            for (int i = pendingRequests.size(); i > 0 && !pendingRequests.isEmpty(); i--) {
                requestAdInternal(pendingRequests.poll());
            }
        }
    }

    @Override
    public void onBannerDestroy(Ad ad) {
        loadedBannersWeakMap.remove(ad);
    }

    @Override
    protected void handleAdClick(Ad ad) {
        super.handleAdClick(ad);
        handlePauseForAd();
        getStats().afterBannerClick(ad.getConfig());
    }

    @Override
    public void countAdSpace() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.i(this, "CountAdSpace method called for placement " + getName());
        }
        if (configuration.isManualAdSpaceCounting()) {
            super.reportAdSpace();
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Automatic adspace counting is enabled, manual counting is not permitted.");
            }
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }
}
