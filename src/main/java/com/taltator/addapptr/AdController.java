package com.taltator.addapptr;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.taltator.addapptr.internal.module.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's core behind the facade: the configuration, the placements, the rules and the
 * process-wide settings.
 */
class AdController {
    private static AdController instance;
    /**
     * Answers the calls made before init: it holds no placements and does nothing.
     */
    private static final AdController NOT_INITIALIZED = new AdController(null);

    private static final Set<AdNetwork> disabledNetworks = EnumSet.noneOf(AdNetwork.class);
    private static final Set<AdNetwork> keywordTargetingNetworks = new HashSet<>();
    private static final Set<String> enabledOptions = new HashSet<>();
    private static boolean videoAdsMuted;

    private final AATKitConfiguration configuration;
    private final List<PlacementEntry> placements = new ArrayList<>();
    private int testAccountId;
    private boolean debugScreenEnabled;

    private static final class PlacementEntry {
        final String name;
        final PlacementSize size;
        final View view;

        PlacementEntry(String name, PlacementSize size, View view) {
            this.name = name;
            this.size = size;
            this.view = view;
        }
    }

    private AdController(AATKitConfiguration configuration) {
        this.configuration = configuration;
        this.testAccountId = configuration == null ? 0 : configuration.getTestModeAccountId();
    }

    static boolean isInitialized() {
        return instance != null;
    }

    static AdController getInstance() {
        if (instance == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(AdController.class, "AATKit is not initialized, call AATKit.init first");
            }
            return NOT_INITIALIZED;
        }
        return instance;
    }

    static void init(AATKitConfiguration configuration) {
        if (instance != null) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AdController.class, "AATKit is already initialized");
            }
            return;
        }
        instance = new AdController(configuration);
    }

    static void destroy() {
        instance = null;
    }

    void reconfigure(AATKitRuntimeConfiguration runtimeConfiguration) {
        if (configuration == null) {
            return;
        }
        configuration.setConsent(runtimeConfiguration.getConsent());
        configuration.setConsentRequired(runtimeConfiguration.isConsentRequired());
        configuration.setUseGeoLocation(runtimeConfiguration.isUseGeoLocation());
    }

    void onActivityResume(Activity activity) {
    }

    void onActivityPause(Activity activity) {
    }

    void enableTestMode(int testAccountId) {
        this.testAccountId = testAccountId;
    }

    static String getVersionName() {
        return "3.0.0";
    }

    static String getFullVersionName() {
        return "AATKit-3.0.0";
    }

    String getDebugInfo() {
        StringBuilder info = new StringBuilder("AATKit ").append(getFullVersionName()).append('\n');
        info.append("Test account: ").append(testAccountId).append('\n');
        for (PlacementEntry entry : placements) {
            info.append("Placement ").append(entry.name).append(" (").append(entry.size).append(")\n");
        }
        return info.toString();
    }

    void setDebugScreenEnabled(boolean enabled) {
        debugScreenEnabled = enabled;
    }

    static boolean isNetworkEnabled(AdNetwork network) {
        return !disabledNetworks.contains(network);
    }

    static void setNetworkEnabled(AdNetwork network, boolean enabled) {
        if (enabled) {
            disabledNetworks.remove(network);
        } else {
            disabledNetworks.add(network);
        }
    }

    static void setVideoAdsMuted(boolean muted) {
        videoAdsMuted = muted;
    }

    static boolean isOptionEnabled(String option) {
        return enabledOptions.contains(option);
    }

    static Collection<AdNetwork> getNetworkWhitelistForTargeting() {
        return keywordTargetingNetworks;
    }

    static void addAdNetworkForKeywordTargeting(AdNetwork network) {
        keywordTargetingNetworks.add(network);
    }

    static void removeAdNetworkForKeywordTargeting(AdNetwork network) {
        keywordTargetingNetworks.remove(network);
    }

    static void setGlobalTargetingInfo(Map<String, List<String>> info) {
    }

    static void setGlobalContentTargetingUrl(String url) {
    }

    int createPlacement(String name, PlacementSize size, AATKit.StatisticsListener statisticsListener) {
        if (configuration == null) {
            return -1;
        }
        int existing = getPlacementIdForName(name);
        if (existing >= 0) {
            return existing;
        }
        View view = null;
        if (size == PlacementSize.Banner320x53 || size == PlacementSize.Banner768x90 || size == PlacementSize.Banner300x250) {
            view = new BannerPlacementLayout(0, 0, android.view.Gravity.CENTER, configuration.getApplication(), true);
        }
        placements.add(new PlacementEntry(name, size, view));
        return placements.size() - 1;
    }

    int createAppOpenAdPlacement(String name, AATKit.StatisticsListener statisticsListener) {
        return createPlacement(name, PlacementSize.Fullscreen, statisticsListener);
    }

    int getPlacementIdForName(String name) {
        for (int i = 0; i < placements.size(); i++) {
            if (placements.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private PlacementEntry get(int placementId) {
        return placementId >= 0 && placementId < placements.size() ? placements.get(placementId) : null;
    }

    void setImpressionListener(int placementId, ImpressionListener listener) {
    }

    View getPlacementView(int placementId) {
        PlacementEntry entry = get(placementId);
        return entry == null ? null : entry.view;
    }

    void setPlacementContentGravity(int placementId, int gravity) {
    }

    void startPlacementAutoReload(int placementId, int seconds) {
    }

    void stopPlacementAutoReload(int placementId) {
    }

    void setPlacementAutoreloadInterval(int placementId, int seconds) {
    }

    boolean reloadPlacement(int placementId, boolean forced) {
        return false;
    }

    boolean hasAdForPlacement(int placementId) {
        return false;
    }

    boolean showPlacement(int placementId) {
        return false;
    }

    boolean isFrequencyCapReachedForPlacement(int placementId) {
        return false;
    }

    void setTargetingInfo(int placementId, Map<String, List<String>> info) {
    }

    void setContentTargetingUrl(int placementId, String url) {
    }

    void preparePromo() {
    }

    boolean showPromo(boolean force) {
        return false;
    }
}
