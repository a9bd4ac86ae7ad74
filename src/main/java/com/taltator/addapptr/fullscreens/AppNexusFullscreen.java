/*
 * Wraps an AppNexus interstitial view as a fullscreen ad. Each `load` creates a new view whose
 * placement ID is the ad key, with no close-button delay and clicks opening the native browser. It
 * sets the SDK-wide location and per-key custom keywords, then starts loading; the outcome arrives
 * through the listener. `show` reports the shown event itself. A flag limits click reports to one
 * per load. `pause` and `resume` are forwarded to the view, and `unloadInternal` destroys it.
 */
package com.taltator.addapptr.fullscreens;

import android.app.Activity;
import android.location.Location;
import android.support.annotation.Nullable;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.SDKSettings;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.List;
import java.util.Map;

public class AppNexusFullscreen extends FullscreenAd {
    private
    @Nullable
    InterstitialAdView fullscreen;
    /**
     * Reset by each `load` and set by the first click, so a loaded ad reports at most one click.
     */
    private boolean notifiedClick;

    @Override
    public boolean load(Activity activity, String adKey, BannerSize adSize, TargetingInformation targetingInformation) {
        super.load(activity, adKey, adSize, targetingInformation);
        notifiedClick = false;
        fullscreen = new InterstitialAdView(activity);
        fullscreen.setCloseButtonDelay(0);
        fullscreen.setPlacementID(adKey);
        fullscreen.setAdListener(createAdListener());
        fullscreen.setOpensNativeBrowser(true);
        Location location = LocationUtils.getLocation();
        if (location != null) {
            // `SDKSettings` is a static setting, so this affects the SDK as a whole rather than
            // just this view. Nothing is set when no location is available.
            SDKSettings.setLocation(location);
        }

        // Unlike keyword targeting, each key is kept and paired with each of its values, e.g.
        // {"sport": ["ski", "golf"]} adds (sport, ski) and (sport, golf).
        if (targetingInformation != null) {
            Map<String, List<String>> targetingInformationMap = targetingInformation.getMap();
            for (Map.Entry<String, List<String>> entry : targetingInformationMap.entrySet()) {
                String key = entry.getKey();
                List<String> values = entry.getValue();
                for (String value : values) {
                    fullscreen.addCustomKeywords(key, value);
                }

            }
        }
        fullscreen.loadAd();

        // Always true, because failures are only reported later through `onAdRequestFailed`.
        return true;
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded(AdView adView) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
                String errorMessage = "Ad request failed: " + resultCode;
                notifyListenerThatAdFailedToLoad(errorMessage);
            }

            @Override
            public void onAdExpanded(AdView adView) {
            }

            @Override
            public void onAdCollapsed(AdView adView) {
            }

            // Three clicks on the same loaded ad produce one click notification.
            @Override
            public void onAdClicked(AdView adView) {
                if (!notifiedClick) {
                    notifiedClick = true;
                    notifyListenerThatAdWasClicked();
                }
            }
        };
    }

    @Override
    public void pause() {
        super.pause();
        if (fullscreen != null) {
            fullscreen.activityOnPause();
        }
    }

    @Override
    public void resume(Activity activity) {
        super.resume(activity);

        if (fullscreen != null) {
            fullscreen.activityOnResume();
        }
    }

    /**
     * The shown event is notified here because the listener's expand and collapse callbacks do
     * nothing. Returns false when no view exists or it is not ready.
     */
    @Override
    public boolean show() {
        boolean shown = false;
        if (fullscreen != null && fullscreen.isReady()) {
            shown = true;
            fullscreen.show();
            notifyListenerThatAdIsShown();
        }

        return shown;
    }

    /**
     * Nulling the field makes `show` return false afterwards and makes a second unload do nothing.
     */
    @Override
    public void unloadInternal() {
        // Destroy ad elements
        if (fullscreen != null) {
            fullscreen.destroy();
            fullscreen = null;
        }
    }
}
