package com.taltator.addapptr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;

import com.taltator.addapptr.ad.VASTAdData;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's facade: initialisation, placements, consent, targeting and lifecycle, all static.
 */
public final class AATKit {

    /**
     * The app's listener for what the placements and the rules do.
     */
    public interface Delegate {
        void aatkitHaveAd(int placementId);

        void aatkitNoAd(int placementId);

        void aatkitPauseForAd(int placementId);

        void aatkitResumeAfterAd(int placementId);

        void aatkitShowingEmpty(int placementId);

        /**
         * @param fromTheServer true when the rules came from the server, false from the initial rules or the cache
         */
        void aatkitObtainedAdRules(boolean fromTheServer);

        void aatkitUnknownBundleId();

        void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerView);

        default void aatkitUserEarnedIncentive(int placementId, AATKitReward reward) {
            aatkitUserEarnedIncentive(placementId);
        }

        default void aatkitUserEarnedIncentive(int placementId) {
        }

        default void aatkitHaveVASTAd(int placementId, VASTAdData data) {
        }
    }

    /**
     * Hears each count a placement makes.
     */
    public interface StatisticsListener {
        void countedAdSpace();

        void countedRequest(AdNetwork network);

        void countedResponse(AdNetwork network);

        void countedImpression(AdNetwork network);

        void countedVimpression(AdNetwork network);

        void countedDirectDealImpression(AdNetwork network);

        void countedClick(AdNetwork network);
    }

    /**
     * The user's consent, as the app hands it to the SDK.
     */
    public interface Consent {
        /**
         * @param stopSet the networks not to ask while the user gave no consent
         */
        void setNoConsentNetworkStopSet(Set<? extends AdNetwork> stopSet);
    }

    public enum AdChoicesIconPosition {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    private AATKit() {
    }

    private static AdController controller() {
        return AdController.getInstance();
    }

    public static boolean isInitialized() {
        return AdController.isInitialized();
    }

    public static void init(AATKitConfiguration configuration) {
        AdController.init(configuration);
    }

    /**
     * Initialises with default settings: rules from the server for the app's package.
     */
    public static void init(Application application, Delegate delegate) {
        AATKitConfiguration configuration = new AATKitConfiguration(application);
        configuration.setDelegate(delegate);
        init(configuration);
    }

    public static void reconfigure(AATKitRuntimeConfiguration configuration) {
        controller().reconfigure(configuration);
    }

    public static void onActivityResume(Activity activity) {
        controller().onActivityResume(activity);
    }

    public static void onActivityPause(Activity activity) {
        controller().onActivityPause(activity);
    }

    public static void destroy() {
        AdController.destroy();
    }

    /**
     * Loads the rules of the test account instead of the app's.
     */
    public static void enableTestMode(int testAccountId) {
        controller().enableTestMode(testAccountId);
    }

    public static String getVersion() {
        return AdController.getVersionName();
    }

    public static String getFullVersion() {
        return AdController.getFullVersionName();
    }

    public static String getDebugInfo() {
        return controller().getDebugInfo();
    }

    public static void enableDebugScreen() {
        controller().setDebugScreenEnabled(true);
    }

    public static void disableDebugScreen() {
        controller().setDebugScreenEnabled(false);
    }

    public static boolean isNetworkEnabled(AdNetwork network) {
        return AdController.isNetworkEnabled(network);
    }

    public static void setNetworkEnabled(AdNetwork network, boolean enabled) {
        AdController.setNetworkEnabled(network, enabled);
    }

    public static void muteVideoAds(boolean mute) {
        AdController.setVideoAdsMuted(mute);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static PlacementSize maximumBannerSizeLandscape(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float longSideDp = Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        return longSideDp >= 768 ? PlacementSize.Banner768x90 : PlacementSize.Banner320x53;
    }

    public static PlacementSize maximumBannerSizePortrait(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float shortSideDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        return shortSideDp >= 768 ? PlacementSize.Banner768x90 : PlacementSize.Banner320x53;
    }

    public static int createPlacement(String name, PlacementSize size) {
        return createPlacement(name, size, null);
    }

    /**
     * @return the id of the new placement, or of the one already created under this name; -1 if none can be made
     */
    public static int createPlacement(String name, PlacementSize size, StatisticsListener statisticsListener) {
        return controller().createPlacement(name, size, statisticsListener);
    }

    public static int createAppOpenAdPlacement(String name, StatisticsListener statisticsListener) {
        return controller().createAppOpenAdPlacement(name, statisticsListener);
    }

    /**
     * @return the placement's id, or -1 for an unknown name
     */
    public static int getPlacementIdForName(String name) {
        return controller().getPlacementIdForName(name);
    }

    public static void setImpressionListener(int placementId, ImpressionListener listener) {
        controller().setImpressionListener(placementId, listener);
    }

    /**
     * @return the view of a fixed-size banner placement, null for other placements
     */
    public static View getPlacementView(int placementId) {
        return controller().getPlacementView(placementId);
    }

    /**
     * @param gravity Gravity.TOP, BOTTOM or CENTER: where the banner sits inside the placement's view
     */
    public static void setPlacementContentGravity(int placementId, int gravity) {
        controller().setPlacementContentGravity(placementId, gravity);
    }

    public static void startPlacementAutoReload(int placementId) {
        controller().startPlacementAutoReload(placementId, 0);
    }

    public static void startPlacementAutoReload(int placementId, int seconds) {
        controller().startPlacementAutoReload(placementId, seconds);
    }

    public static void stopPlacementAutoReload(int placementId) {
        controller().stopPlacementAutoReload(placementId);
    }

    public static void setPlacementAutoreloadInterval(int placementId, int seconds) {
        controller().setPlacementAutoreloadInterval(placementId, seconds);
    }

    public static boolean reloadPlacement(int placementId) {
        return controller().reloadPlacement(placementId, false);
    }

    /**
     * @param forced reload even when an ad is loaded or loading
     */
    public static boolean reloadPlacement(int placementId, boolean forced) {
        return controller().reloadPlacement(placementId, forced);
    }

    public static boolean hasAdForPlacement(int placementId) {
        return controller().hasAdForPlacement(placementId);
    }

    public static boolean showPlacement(int placementId) {
        return controller().showPlacement(placementId);
    }

    public static boolean isFrequencyCapReachedForPlacement(int placementId) {
        return controller().isFrequencyCapReachedForPlacement(placementId);
    }

    public static void addAdNetworkForKeywordTargeting(AdNetwork network) {
        AdController.addAdNetworkForKeywordTargeting(network);
    }

    public static void removeAdNetworkForKeywordTargeting(AdNetwork network) {
        AdController.removeAdNetworkForKeywordTargeting(network);
    }

    public static void setTargetingInfo(Map<String, List<String>> info) {
        AdController.setGlobalTargetingInfo(info);
    }

    public static void setTargetingInfo(int placementId, Map<String, List<String>> info) {
        controller().setTargetingInfo(placementId, info);
    }

    public static void setContentTargetingUrl(String url) {
        AdController.setGlobalContentTargetingUrl(url);
    }

    public static void setContentTargetingUrl(int placementId, String url) {
        controller().setContentTargetingUrl(placementId, url);
    }

    /**
     * Creates the promo placement and starts loading it.
     */
    public static void preparePromo() {
        controller().preparePromo();
    }

    /**
     * @param force show even when the promo's frequency cap is reached
     * @return true if a promo was shown
     */
    public static boolean showPromo(boolean force) {
        return controller().showPromo(force);
    }

    static Pair<BannerPlacement, Boolean> createBannerPlacementForCache(String placementName, BannerConfiguration configuration,
                                                                       BannerCache cache, StatisticsListener statisticsListener) {
        return controller().createBannerPlacementForCache(placementName, configuration, cache, statisticsListener);
    }

    static void destroyBannerCache(BannerCache cache) {
        controller().destroyBannerCache(cache);
    }
}
