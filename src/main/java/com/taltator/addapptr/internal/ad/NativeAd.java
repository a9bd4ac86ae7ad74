/*
 * Base for native ads. Subclasses fill assets with `setAsset` and set a rating; readers get them
 * through the NativeAdData getters. `attachToLayout` creates a ViewableImpressionTracker on the
 * layout, whose callback reports viewable impressions through Ad's interaction listener. Pause and
 * resume are passed on to the tracker, and detaching, reattaching or unloading destroys it, so at
 * most one tracker exists at a time.
 */
package com.taltator.addapptr.internal.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.ad.NativeAdData;
import com.taltator.addapptr.internal.module.ViewableImpressionTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * A native ad: its network hands texts and image URLs (assets) that the app lays out itself; attached
 * to the app's layout, the ad tracks its viewable impression there.
 */
public abstract class NativeAd extends Ad implements NativeAdData {

    public enum Type {
        UNKNOWN, VIDEO
    }

    public static class NativeAdRating {
        private final double value;
        private final double scale;

        public NativeAdRating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }
    }

    /**
     * Keyed by asset name. `getAsset` gives null for a name never set, and setting a name again
     * replaces its value.
     */
    private final Map<String, String> assets = new HashMap<>();
    private NativeAdRating rating;
    private AATKit.AdChoicesIconPosition adChoicesIconPosition;
    private ViewableImpressionTracker viewableImpressionTracker;

    @Override
    public AdNetwork getNetwork() {
        // Needs `setConfig` to have run; with no config this throws NullPointerException.
        return getConfig().getNetwork();
    }

    @Override
    public Type getAdType() {
        return Type.UNKNOWN;
    }

    @Override
    public NativeAdRating getRating() {
        return rating;
    }

    public void setRating(NativeAdRating rating) {
        this.rating = rating;
    }

    @Override
    public View getBrandingLogo() {
        return null;
    }

    @Override
    public String getAsset(String assetName) {
        return assets.get(assetName);
    }

    protected void setAsset(String assetName, String value) {
        assets.put(assetName, value);
    }

    public AATKit.AdChoicesIconPosition getAdChoicesIconPosition() {
        return adChoicesIconPosition;
    }

    /**
     * Subclasses bind their network's ad to the views and call this, which starts counting the
     * viewable impression on the layout.
     */
    @Override
    public void attachToLayout(ViewGroup layout, View mainImageView, View iconView, View ctaView) {
        // Destroys any tracker from an earlier attach first, so moving the ad to a new layout
        // leaves nothing counting on the old one.
        stopTracking();
        viewableImpressionTracker = new ViewableImpressionTracker(new ViewableImpressionTracker.Delegate() {
            @Override
            public void onViewableImpressionDetected() {
                notifyListenerViewableImpression();
            }

            @Override
            public boolean hasExpired() {
                return isExpired();
            }
        }, layout);
    }

    @Override
    public void detachFromLayout() {
        stopTracking();
    }

    @Override
    public void pause() {
        super.pause();
        // The tracker exists only between `attachToLayout` and detach or unload, hence the null
        // check.
        if (viewableImpressionTracker != null) {
            viewableImpressionTracker.pause();
        }
    }

    @Override
    public void resume(Activity activity) {
        // `super.resume` may report `onResumeAfterAd` before tracking restarts.
        super.resume(activity);
        if (viewableImpressionTracker != null) {
            viewableImpressionTracker.resume();
        }
    }

    @Override
    protected void unloadInternal() {
        // Unloading stops tracking here; `Ad.unload` then drops the listeners.
        stopTracking();
    }

    private void stopTracking() {
        if (viewableImpressionTracker != null) {
            viewableImpressionTracker.destroy();
            viewableImpressionTracker = null;
        }
    }
}
