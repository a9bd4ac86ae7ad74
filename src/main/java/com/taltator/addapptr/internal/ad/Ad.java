package com.taltator.addapptr.internal.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.internal.config.AdConfig;
import com.taltator.addapptr.internal.module.Logger;
import com.taltator.addapptr.internal.module.TargetingInformation;

/**
 * Base of every ad a network adapter loads. The placement sets the config, the targeting and the
 * listeners, then calls load; the adapter reports what its network does through the notify methods.
 */
public abstract class Ad {

    /**
     * Hears the outcome of a load: one call per load, the first the adapter reports.
     */
    public interface LoadListener {
        void onAdLoaded(Ad ad);

        void onAdFailedToLoad(Ad ad, String reason);
    }

    /**
     * Hears what happens to a loaded ad while it is shown.
     */
    public interface InteractionListener {
        void onAdShown(Ad ad);

        void onAdClicked(Ad ad);

        void onPauseForAd(Ad ad);

        void onResumeAfterAd(Ad ad);

        void onShowingEmpty(Ad ad);

        void onUserEarnedIncentive(Ad ad, AATKitReward reward);

        void onViewableImpression(Ad ad);

        void onAdExpired(Ad ad);
    }

    public interface ExpirationListener {
        void onAdExpired(Ad ad);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdConfig config;
    private TargetingInformation targetingInformation;
    private LoadListener loadListener;
    private InteractionListener interactionListener;
    private ExpirationListener expirationListener;
    private Activity activity;
    private boolean loadResultReported;
    private boolean pausedForAd;

    public void setConfig(AdConfig config) {
        this.config = config;
    }

    public AdConfig getConfig() {
        return config;
    }

    public void setTargetingInformation(TargetingInformation targetingInformation) {
        this.targetingInformation = targetingInformation;
    }

    public TargetingInformation getTargetingInformation() {
        return targetingInformation;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    public void setExpirationListener(ExpirationListener expirationListener) {
        this.expirationListener = expirationListener;
    }

    /**
     * Starts loading. Subclasses call this first, then ask their network.
     *
     * @return true if the request was started; false after the failure was reported
     */
    public boolean load(Activity activity, String adId, BannerSize size) {
        this.activity = activity;
        loadResultReported = false;
        return true;
    }

    /**
     * Frees the network's ad; the listeners hear nothing more, except the interaction listener of an
     * ad that still waits for a callback (see {@link #shouldClearInteractionListener()}).
     */
    public void unload() {
        boolean clearInteractionListener = shouldClearInteractionListener();
        unloadInternal();
        loadListener = null;
        expirationListener = null;
        if (clearInteractionListener) {
            interactionListener = null;
        }
    }

    protected abstract void unloadInternal();

    public void pause() {
    }

    /**
     * The activity is back: an ad that paused the app has ended.
     */
    public void resume(Activity activity) {
        this.activity = activity;
        notifyListenerResumeAfterAd();
    }

    public Activity getActivity() {
        return activity;
    }

    public Handler getHandler() {
        return handler;
    }

    public double getPrice() {
        return 0;
    }

    /**
     * @return false while the interaction listener must outlive unload (a reward still to come)
     */
    public boolean shouldClearInteractionListener() {
        return true;
    }

    protected void notifyListenerThatAdWasLoaded() {
        LoadListener listener = takeLoadListener();
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    protected void notifyListenerThatAdFailedToLoad(String reason) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Failed to load: " + reason);
        }
        LoadListener listener = takeLoadListener();
        if (listener != null) {
            listener.onAdFailedToLoad(this, reason);
        }
    }

    protected void notifyListenerThatAdWasClicked() {
        if (interactionListener != null) {
            interactionListener.onAdClicked(this);
        }
    }

    /**
     * The ad covers the app (a fullscreen shows, a click opens the browser).
     */
    protected void notifyListenerPauseForAd() {
        pausedForAd = true;
        if (interactionListener != null) {
            interactionListener.onPauseForAd(this);
        }
    }

    protected void notifyListenerThatAdIsShown() {
        if (interactionListener != null) {
            interactionListener.onAdShown(this);
        }
    }

    /**
     * For ads whose end the app's activity does not see resuming: reports the end unless
     * {@link #resume(Activity)} already did.
     */
    protected void fallbackNotifyListenerThatAdWasDismissed() {
        notifyListenerResumeAfterAd();
    }

    protected void notifyListenerThatShowingEmpty() {
        if (interactionListener != null) {
            interactionListener.onShowingEmpty(this);
        }
    }

    protected void notifyListenerThatAdExpired() {
        if (interactionListener != null) {
            interactionListener.onAdExpired(this);
        }
        if (expirationListener != null) {
            expirationListener.onAdExpired(this);
        }
    }

    protected void notifyListenerThatUserEarnedIncentive(AATKitReward reward) {
        if (interactionListener != null) {
            interactionListener.onUserEarnedIncentive(this, reward);
        }
    }

    protected void notifyListenerViewableImpression() {
        if (interactionListener != null) {
            interactionListener.onViewableImpression(this);
        }
    }

    private void notifyListenerResumeAfterAd() {
        if (pausedForAd) {
            pausedForAd = false;
            if (interactionListener != null) {
                interactionListener.onResumeAfterAd(this);
            }
        }
    }

    private LoadListener takeLoadListener() {
        if (loadResultReported) {
            return null;
        }
        loadResultReported = true;
        return loadListener;
    }
}
