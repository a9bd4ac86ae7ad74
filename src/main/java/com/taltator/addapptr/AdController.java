/*
 * Runs the SDK behind the static facade: one instance, created by init and cleared by destroy,
 * owns the placements, the current rules and the report timer, while static fields hold settings
 * that outlive it (disabled networks, keyword-targeting networks, rule options, muting, the report
 * counts). Rules arrive in order: initial text or the cache applies at once, then a server
 * download posted to the main handler replaces them, and each set that parses is pushed into every
 * placement and announced to the delegate. Activity resume and pause fan out to placements and
 * banner caches, start or stop the shake detector, and arm or flush the report timer. Placement
 * ids are indices into the placement list, and placement callbacks are forwarded to the app's
 * delegate.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.taltator.addapptr.internal.AdServer;
import com.taltator.addapptr.internal.ConsentHelper;
import com.taltator.addapptr.internal.Version;
import com.taltator.addapptr.internal.ad.networkhelpers.AmazonHBPriceMapping;
import com.taltator.addapptr.internal.config.AdConfig;
import com.taltator.addapptr.internal.http.GetRequest;
import com.taltator.addapptr.internal.http.PostRequest;
import com.taltator.addapptr.internal.module.AccountRulesManager;
import com.taltator.addapptr.internal.module.GlobalTargetingInformation;
import com.taltator.addapptr.internal.module.LifecycleHelper;
import com.taltator.addapptr.internal.module.LocationUtils;
import com.taltator.addapptr.internal.module.Logger;

import org.json.JSONException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's core behind the facade: the configuration, the placements, the rules (initial, cached,
 * downloaded), the reports, and the process-wide settings.
 */
class AdController implements PlacementListener {
    /**
     * Name of the placement made by preparePromo; its frequency cap and configs are looked up
     * under this name like those of any other placement.
     */
    static final String PROMO_PLACEMENT_NAME = "promo";
    /**
     * Period of the report timer while an activity is resumed: 60 × 1000 = 60,000 ms, one minute.
     */
    static final long REPORT_INTERVAL_MILLIS = 60 * 1000;
    /**
     * Preferences file and key under which the last server rules text that parsed is kept, when
     * caching is on.
     */
    private static final String RULES_PREFERENCES = "com.taltator.addapptr.rules";
    private static final String RULES_KEY = "rules";

    /**
     * Set by init and cleared by destroy; download callbacks and getConfigsFor compare against or
     * read it, so work of a destroyed controller is dropped.
     */
    private static AdController instance;
    /**
     * Answers the calls made before init: it holds no placements and does nothing.
     */
    private static final AdController NOT_INITIALIZED = new AdController(null);

    /**
     * Static, so it can be set before init and survives destroy; isNetworkEnabled checks it.
     */
    private static final Set<AdNetwork> disabledNetworks = EnumSet.noneOf(AdNetwork.class);
    /**
     * getNetworkWhitelistForTargeting returns this same set, so callers see later additions and
     * removals.
     */
    private static final Set<AdNetwork> keywordTargetingNetworks = new HashSet<>();
    /**
     * Replaced wholesale each time rules apply; both the replace and isOptionEnabled synchronize
     * on the set, so a reader never sees it half replaced.
     */
    private static final Set<String> enabledOptions = new HashSet<>();
    /**
     * Shared by all instances; sendReports takes its text from drain, and empty text means nothing
     * is posted.
     */
    private static final Reports reports = new Reports();
    private static boolean videoAdsMuted;

    /**
     * Null only in NOT_INITIALIZED, which is why the public instance methods return early when it
     * is null.
     */
    private final AATKitConfiguration configuration;
    /**
     * Main-looper handler for the report timer and the deferred rules download; destroy removes
     * every callback and message on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Placement> placements = new ArrayList<>();
    /**
     * Maps each banner cache to the placement made for it, so pause and resume reach the cache and
     * destroyBannerCache can destroy its placement.
     */
    private final Map<BannerCache, Placement> bannerCaches = new HashMap<>();
    /**
     * Kept as one instance so removeCallbacks can cancel a pending report before a new one is
     * armed.
     */
    private final Runnable reportRunnable = this::sendReports;
    /**
     * Null until some rules text parses; until then getConfigsFor returns nothing and every
     * frequency cap is 0 and 0.
     */
    private Rules rules;
    /**
     * One of none, initial, cache or server; shown in the debug info and in the log when a
     * download fails.
     */
    private String rulesSource = "none";
    /**
     * The latest download; answers from any other request are ignored, and a non-null value means
     * a download has begun.
     */
    private GetRequest rulesRequest;
    private int testAccountId;
    /**
     * A weak reference, so holding it does not keep a finished activity in memory; get may return
     * null.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Gates the report timer, the shake detector, the debug dialog and whether a new placement is
     * resumed at once.
     */
    private boolean activityResumed;
    private ShakeDetector shakeDetector;
    private FullscreenPlacement promoPlacement;

    /**
     * Copies the test account from the configuration; no configuration gives 0, which means none.
     */
    private AdController(AATKitConfiguration configuration) {
        this.configuration = configuration;
        this.testAccountId = configuration == null ? 0 : configuration.getTestModeAccountId();
    }

    static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Never returns null: before init it logs and returns NOT_INITIALIZED, whose null
     * configuration turns most instance methods into no-ops or false.
     */
    static AdController getInstance() {
        if (instance == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(AdController.class, "AATKit is not initialized, call AATKit.init first");
            }
            return NOT_INITIALIZED;
        }
        return instance;
    }

    static Reports getReports() {
        return reports;
    }

    /**
     * A second call is ignored with a warning and its configuration is discarded. instance is
     * assigned before the helpers run and before rules are obtained, so downloadRules and
     * getConfigsFor, which read it, see this controller.
     */
    static void init(AATKitConfiguration configuration) {
        if (instance != null) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AdController.class, "AATKit is already initialized");
            }
            return;
        }
        Application application = configuration.getApplication();
        instance = new AdController(configuration);
        AdServer.configure(application);
        LifecycleHelper.init(application);
        AmazonHBPriceMapping.INSTANCE.init(application);
        InternalAccess.initBannerCaches(application);
        InternalAccess.initAdvertisingId(application);
        // Consent and location settings reach their helpers before any rules are applied or
        // requested.
        instance.applyRuntimeConfiguration();
        if (configuration.isUseDebugShake()) {
            instance.setDebugScreenEnabled(true);
        }
        instance.obtainRules();
    }

    static void destroy() {
        AdController controller = instance;
        if (controller == null) {
            return;
        }
        for (Placement placement : controller.placements) {
            placement.destroy();
        }
        // The last counts go out with the SDK.
        controller.activityResumed = false;
        // activityResumed was cleared just before, so this final send does not arm a new timer.
        controller.sendReports();
        controller.placements.clear();
        controller.bannerCaches.clear();
        // Also drops a rules download still waiting in the queue, since obtainRules only posted
        // it.
        controller.handler.removeCallbacksAndMessages(null);
        controller.setDebugScreenEnabled(false);
        // From here on, download callbacks see instance != this and return, and getInstance falls
        // back to NOT_INITIALIZED.
        instance = null;
    }

    // ---- configuration and consent

    void reconfigure(AATKitRuntimeConfiguration runtimeConfiguration) {
        // Does nothing before init; only consent, consent required and geolocation are copied into
        // the stored configuration, which is then re-applied as a whole.
        if (configuration == null) {
            return;
        }
        configuration.setConsent(runtimeConfiguration.getConsent());
        configuration.setConsentRequired(runtimeConfiguration.isConsentRequired());
        configuration.setUseGeoLocation(runtimeConfiguration.isUseGeoLocation());
        applyRuntimeConfiguration();
    }

    /**
     * Reads the stored configuration, which is non-null here because only init and reconfigure
     * (after its null check) call it.
     */
    private void applyRuntimeConfiguration() {
        Application application = configuration.getApplication();
        LocationUtils.reconfigure(application, configuration.isUseGeoLocation());
        ConsentHelper.INSTANCE.reconfigure(configuration, application);
    }

    // ---- lifecycle

    void onActivityResume(Activity activity) {
        if (configuration == null) {
            return;
        }
        // This activity becomes the delegate fallback and the host of the debug dialog.
        currentActivity = new WeakReference<>(activity);
        activityResumed = true;
        LifecycleHelper.onActivityResume();
        // Iterates a copy, so the lists may change during the loop without a
        // ConcurrentModificationException.
        for (Placement placement : new ArrayList<>(placements)) {
            placement.resume(activity);
        }
        for (BannerCache cache : new ArrayList<>(bannerCaches.keySet())) {
            InternalAccess.resumeBannerCache(cache);
        }
        if (shakeDetector != null) {
            shakeDetector.start(activity);
        }
        // Cancels any pending report before arming a new one, so repeated resumes keep exactly one
        // timer.
        handler.removeCallbacks(reportRunnable);
        handler.postDelayed(reportRunnable, REPORT_INTERVAL_MILLIS);
    }

    void onActivityPause(Activity activity) {
        if (configuration == null) {
            return;
        }
        activityResumed = false;
        for (Placement placement : new ArrayList<>(placements)) {
            placement.pause();
        }
        for (BannerCache cache : new ArrayList<>(bannerCaches.keySet())) {
            InternalAccess.pauseBannerCache(cache);
        }
        LifecycleHelper.onActivityPause();
        if (shakeDetector != null) {
            shakeDetector.stop();
        }
        handler.removeCallbacks(reportRunnable);
        // Pause flushes the counts at once; with activityResumed now false, sendReports arms no
        // new timer until the next resume.
        sendReports();
    }

    /**
     * The delegate given at init; with none, the last resumed activity if it implements {@link AATKit.Delegate}.
     */
    private AATKit.Delegate delegate() {
        if (configuration == null) {
            return null;
        }
        if (configuration.getDelegate() != null) {
            return configuration.getDelegate();
        }
        // Once the activity is gone, callbacks reach no one unless a delegate was configured at
        // init.
        Activity activity = currentActivity == null ? null : currentActivity.get();
        return activity instanceof AATKit.Delegate ? (AATKit.Delegate) activity : null;
    }

    // ---- rules

    void enableTestMode(int testAccountId) {
        // Before any download has begun, the new id is simply used by the posted download; once
        // one has begun, a new download starts at once and the older request's answer is then
        // ignored.
        if (configuration == null) {
            return;
        }
        this.testAccountId = testAccountId;
        if (rulesRequest != null) {
            downloadRules();
        }
    }

    /**
     * An empty alternative counts as none, so setting it to "" falls back to the package name.
     */
    private String bundleId() {
        String alternative = configuration.getAlternativeBundleId();
        return alternative != null && !alternative.isEmpty() ? alternative : configuration.getApplication().getPackageName();
    }

    private SharedPreferences rulesCache() {
        return configuration.getApplication().getSharedPreferences(RULES_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The initial rules, else the cached ones, apply at once; unless told to skip, the server's
     * rules follow (the download starts after the caller's current task, so a test account set
     * right after init is asked for).
     */
    private void obtainRules() {
        // Initial rules win over the cache: when initial text is set, the cache is not read, even
        // if that text fails to parse.
        String initialRules = configuration.getInitialRules();
        if (initialRules != null && !initialRules.isEmpty()) {
            applyRulesText(initialRules, "initial", false);
        } else if (configuration.isShouldCacheRules()) {
            String cached = rulesCache().getString(RULES_KEY, null);
            if (cached != null) {
                applyRulesText(cached, "cache", false);
            }
        }
        if (!configuration.isShouldSkipRules()) {
            // If destroy runs before the posted task, the handler cleanup removes it and no
            // download happens.
            handler.post(this::downloadRules);
        }
    }

    /**
     * Builds the GET parameters from the current bundle id, test account, platform name and SDK
     * version; returns silently when no endpoint is known or this controller is no longer the live
     * one.
     */
    private void downloadRules() {
        String url = AdServer.endpoint("rules");
        if (url == null || instance != this) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("bundleId", bundleId());
        // Only positive ids are sent; 0 or less asks for the app's own rules.
        if (testAccountId > 0) {
            params.put("testAccount", String.valueOf(testAccountId));
        }
        params.put("platform", configuration.getPlatform().name());
        params.put("version", Version.NAME);
        // The one-element array lets the anonymous listener refer to its own request, which is not
        // yet assigned when the listener is created.
        final GetRequest[] request = new GetRequest[1];
        request[0] = new GetRequest(url, params, new GetRequest.GetRequestListener() {
            @Override
            public void onGetRequestResponse(String response) {
                // Drops answers from a superseded request, e.g. one replaced by enableTestMode,
                // and from a destroyed controller.
                if (request[0] != rulesRequest || instance != AdController.this) {
                    return;
                }
                // Only text that parsed is cached, so a malformed answer never replaces good
                // cached rules.
                if (applyRulesText(response, "server", true) && configuration.isShouldCacheRules()) {
                    rulesCache().edit().putString(RULES_KEY, response).apply();
                }
            }

            @Override
            public void onGetRequestError() {
                if (request[0] != rulesRequest || instance != AdController.this) {
                    return;
                }
                // A 404 is the one error that reaches the delegate, as aatkitUnknownBundleId; on
                // any other error the rules applied before stay in force.
                if (request[0].getResponseCode() == 404) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(AdController.class, "The server knows no app " + bundleId());
                    }
                    AATKit.Delegate delegate = delegate();
                    if (delegate != null) {
                        delegate.aatkitUnknownBundleId();
                    }
                } else if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(AdController.class, "Rules download failed, keeping the rules from: " + rulesSource);
                }
            }
        });
        rulesRequest = request[0];
    }

    /**
     * Returns false and changes nothing when the text does not parse. Otherwise it replaces the
     * rules, their source and the option set, pushes keyword targeting to the global targeting
     * only when present but the content URL even when null, updates account rules, then re-caps
     * and re-configures every placement before telling the delegate.
     */
    private boolean applyRulesText(String text, String source, boolean fromServer) {
        Rules parsed;
        try {
            parsed = Rules.parse(text);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(AdController.class, "Cannot read the rules from " + source, e);
            }
            return false;
        }
        rules = parsed;
        rulesSource = source;
        synchronized (enabledOptions) {
            enabledOptions.clear();
            enabledOptions.addAll(parsed.options);
        }
        GlobalTargetingInformation global = GlobalTargetingInformation.Companion.getInstance();
        if (parsed.keywordTargeting != null) {
            global.setKeywordTargetingFromServer(parsed.keywordTargeting);
        }
        global.setContentTargetingUrlFromServer(parsed.contentTargetingUrl);
        AccountRulesManager.INSTANCE.update(parsed.parentAccounts, parsed.childAccounts);
        for (Placement placement : new ArrayList<>(placements)) {
            applyFrequencyCap(placement);
            placement.configsFinishedDownloading();
        }
        // fromServer is false for both initial and cached rules, so the delegate cannot tell those
        // two apart.
        AATKit.Delegate delegate = delegate();
        if (delegate != null) {
            delegate.aatkitObtainedAdRules(fromServer);
        }
        return true;
    }

    /**
     * The cap entry holds two numbers passed in order to setFrequencyCap; a placement with no
     * entry, or no rules yet, gets 0 and 0.
     */
    private void applyFrequencyCap(Placement placement) {
        int[] cap = rules == null ? null : rules.frequencyCaps.get(placement.getName());
        placement.setFrequencyCap(cap == null ? 0 : cap[0], cap == null ? 0 : cap[1]);
    }

    /**
     * @return the configs of the current rules for this placement: its name, its type of ad and,
     * for a banner of one size, that size
     */
    static ArrayList<AdConfig> getConfigsFor(Placement placement) {
        // Reads the static instance, so with no live controller or no rules it returns an empty
        // list. A config matches on name and ad type, and a fixed banner also needs the same
        // banner size: with two configs for a fixed banner named top, one per banner size, only
        // the one matching the placement's size is returned.
        ArrayList<AdConfig> result = new ArrayList<>();
        AdController controller = instance;
        if (controller == null || controller.rules == null) {
            return result;
        }
        BannerSize bannerSize = placement instanceof FixedBannerPlacement
                ? FixedBannerPlacement.bannerSizeOf(placement.getSize()) : null;
        for (AdConfig config : controller.rules.configs) {
            if (placement.getName().equals(config.getPlacementName()) && config.getSize() == placement.getAdType()
                    && (bannerSize == null || bannerSize == config.getBannerSize())) {
                result.add(config);
            }
        }
        return result;
    }

    // ---- reports

    private void sendReports() {
        // Each send re-arms itself while an activity is resumed, giving about one report a minute;
        // after pause or destroy no timer is armed.
        handler.removeCallbacks(reportRunnable);
        if (activityResumed) {
            handler.postDelayed(reportRunnable, REPORT_INTERVAL_MILLIS);
        }
        String url = AdServer.endpoint("report");
        String counts = reports.drain();
        // Nothing is posted when no report endpoint is known or the counts text is empty.
        if (url == null || counts.isEmpty()) {
            return;
        }
        // Reports use the same id as rule downloads unless the flag is off, in which case they
        // carry the package name.
        String reportBundleId = configuration.isShouldReportUsingAlternativeBundleId()
                ? bundleId() : configuration.getApplication().getPackageName();
        final String report = "bundleId=" + reportBundleId + "\n" + counts;
        new PostRequest(url, report, new PostRequest.RequestListener() {
            @Override
            public void onRequestSuccessful(String response) {
                // Only a successful post reaches the report delegate; a failed one is just logged
                // with its response code.
                AATKitConfiguration.ReportsDelegate reportsDelegate = configuration.getReportsDelegate();
                if (reportsDelegate != null) {
                    reportsDelegate.onReportsSent(report);
                }
            }

            @Override
            public void onRequestFailed(int responseCode) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(AdController.class, "Sending the report failed (" + responseCode + ")");
                }
            }
        });
    }

    // ---- versions, debug

    static String getVersionName() {
        return Version.NAME;
    }

    static String getFullVersionName() {
        return Version.FULL_NAME;
    }

    String getDebugInfo() {
        // Before init the info is a single line; afterwards it lists the setup and one line per
        // placement, including banner-cache placements.
        if (configuration == null) {
            return "AATKit " + Version.FULL_NAME + " (not initialized)";
        }
        StringBuilder info = new StringBuilder();
        info.append("AATKit ").append(Version.FULL_NAME).append('\n');
        info.append("Bundle id: ").append(bundleId()).append('\n');
        info.append("Test account: ").append(testAccountId > 0 ? String.valueOf(testAccountId) : "none").append('\n');
        info.append("Rules from: ").append(rulesSource).append('\n');
        info.append("Consent: ").append(configuration.getConsent()).append(", required: ")
                .append(configuration.isConsentRequired()).append('\n');
        info.append("Disabled networks: ").append(disabledNetworks).append('\n');
        for (Placement placement : placements) {
            info.append("Placement ").append(placement.getName()).append(" (").append(placement.getSize())
                    .append("): configs ").append(placement.getConfigs().size())
                    .append(", ad ").append(placement.hasAd() ? "loaded" : "none")
                    .append(placement.isAutoReloading() ? ", auto-reload " + placement.getAutoReloadSeconds() + " s" : "")
                    .append('\n');
        }
        return info.toString();
    }

    /**
     * Enabling twice keeps a single detector, and disabling unregisters and drops it. A new
     * detector starts listening at once only if an activity is resumed; otherwise the next
     * onActivityResume starts it.
     */
    void setDebugScreenEnabled(boolean enabled) {
        if (configuration == null) {
            return;
        }
        if (enabled && shakeDetector == null) {
            shakeDetector = new ShakeDetector();
            Activity activity = currentActivity.get();
            if (activity != null && activityResumed) {
                shakeDetector.start(activity);
            }
        } else if (!enabled && shakeDetector != null) {
            shakeDetector.stop();
            shakeDetector = null;
        }
    }

    /**
     * The dialog needs a live, resumed activity as its host; otherwise the shake is ignored.
     */
    private void showDebugScreen() {
        Activity activity = currentActivity.get();
        if (activity != null && activityResumed) {
            new AlertDialog.Builder(activity).setTitle("AATKit").setMessage(getDebugInfo())
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Opens the debug screen when the device is shaken.
     */
    private final class ShakeDetector implements SensorEventListener {
        /**
         * A shake is a total acceleration above 2.5 g, about 24.5 m/s², and the reading includes
         * gravity, so a device at rest reads about 1 g.
         */
        private static final float SHAKE_ACCELERATION = 2.5f * SensorManager.GRAVITY_EARTH;
        /**
         * Limits repeated shaking to at most one dialog every 2 seconds.
         */
        private static final long SHAKE_PAUSE_MILLIS = 2000;
        private SensorManager sensorManager;
        private long lastShake;

        /**
         * Stops first, so starting again for a new activity never registers the listener twice.
         */
        void start(Activity activity) {
            stop();
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            // With no sensor service or no accelerometer, the detector stays silent.
            Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }

        void stop() {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
                sensorManager = null;
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0], y = event.values[1], z = event.values[2];
            long now = System.currentTimeMillis();
            // A reading of (20, 10, 9.8) has magnitude sqrt(400 + 100 + 96.04) ≈ 24.4, just under
            // the threshold, so it does not count as a shake.
            if (Math.sqrt(x * x + y * y + z * z) > SHAKE_ACCELERATION && now - lastShake > SHAKE_PAUSE_MILLIS) {
                lastShake = now;
                showDebugScreen();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    // ---- process-wide settings

    static boolean isNetworkEnabled(AdNetwork network) {
        // Any network not explicitly disabled counts as enabled, before init too.
        return !disabledNetworks.contains(network);
    }

    static void setNetworkEnabled(AdNetwork network, boolean enabled) {
        if (network == null) {
            return;
        }
        if (enabled) {
            disabledNetworks.remove(network);
        } else {
            disabledNetworks.add(network);
        }
    }

    /**
     * Stored statically and readable through areVideoAdsMuted; existing fullscreen placements are
     * told at once.
     */
    static void setVideoAdsMuted(boolean muted) {
        videoAdsMuted = muted;
        if (instance != null) {
            for (Placement placement : instance.placements) {
                if (placement instanceof FullscreenPlacement) {
                    ((FullscreenPlacement) placement).muteVideoAds(muted);
                }
            }
        }
    }

    static boolean areVideoAdsMuted() {
        return videoAdsMuted;
    }

    static boolean isOptionEnabled(String option) {
        synchronized (enabledOptions) {
            return enabledOptions.contains(option);
        }
    }

    /**
     * Returns the live set itself, not a copy.
     */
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
        GlobalTargetingInformation.Companion.getInstance().setKeywordTargetingMap(info);
    }

    static void setGlobalContentTargetingUrl(String url) {
        GlobalTargetingInformation.Companion.getInstance().setContentTargetingUrl(url);
    }

    // ---- placements

    private int register(Placement placement, AATKit.StatisticsListener statisticsListener) {
        // The id is the list index the placement is about to take, so get(id) finds it; ids are
        // never reused because placements leave the list only in destroy.
        placement.setId(placements.size());
        placement.setListener(this);
        placement.getStats().setStatisticsListener(statisticsListener);
        placements.add(placement);
        // A new placement gets the current rules' cap and configs at once; later rule sets reach
        // it through applyRulesText.
        applyFrequencyCap(placement);
        placement.configsFinishedDownloading();
        Activity activity = currentActivity.get();
        // A placement created while an activity is resumed is resumed now, since it missed the
        // last onActivityResume.
        if (activityResumed && activity != null) {
            placement.resume(activity);
        }
        return placement.getId();
    }

    int createPlacement(String name, PlacementSize size, AATKit.StatisticsListener statisticsListener) {
        // Returns -1 before init or for a null name or size.
        if (configuration == null || name == null || size == null) {
            return -1;
        }
        // A name already taken by a non-cache placement returns that placement's id whatever size
        // is asked for; e.g. top as a banner and then top as fullscreen both give the banner's id.
        int existing = getPlacementIdForName(name);
        if (existing >= 0) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "A placement named " + name + " exists already");
            }
            return existing;
        }
        Application application = configuration.getApplication();
        Placement placement;
        // MultiSizeBanner and the two fullscreen kinds get their own classes; every other size
        // becomes a fixed banner.
        switch (size) {
            case MultiSizeBanner:
                placement = new MultiSizeBannerPlacement(name, application);
                break;
            case Fullscreen:
            case RewardedVideo:
                placement = new FullscreenPlacement(name, size);
                break;
            default:
                placement = new FixedBannerPlacement(name, size, application);
        }
        return register(placement, statisticsListener);
    }

    /**
     * Unlike createPlacement, a name clash returns the existing id without a warning, and the new
     * placement is always a fullscreen one.
     */
    int createAppOpenAdPlacement(String name, AATKit.StatisticsListener statisticsListener) {
        if (configuration == null || name == null) {
            return -1;
        }
        int existing = getPlacementIdForName(name);
        if (existing >= 0) {
            return existing;
        }
        return register(new FullscreenPlacement(name, PlacementSize.Fullscreen), statisticsListener);
    }

    /**
     * Cache placements may share names, since getPlacementIdForName skips them. The second value
     * tells the cache whether an activity is resumed right now; before init the result is null.
     */
    Pair<BannerPlacement, Boolean> createBannerPlacementForCache(String placementName, BannerConfiguration bannerConfiguration,
                                                                 BannerCache cache, AATKit.StatisticsListener statisticsListener) {
        if (configuration == null) {
            return null;
        }
        BannerPlacementImplementation placement = new BannerPlacementImplementation(placementName,
                configuration.getApplication(), bannerConfiguration);
        register(placement, statisticsListener);
        bannerCaches.put(cache, placement);
        return new Pair<>(placement, activityResumed);
    }

    /**
     * Destroys the placement but leaves it in the list, so the ids of later placements stay valid.
     */
    void destroyBannerCache(BannerCache cache) {
        Placement placement = bannerCaches.remove(cache);
        if (placement != null) {
            placement.destroy();
        }
    }

    /**
     * Returns the first match; banner-cache placements are never found by name.
     */
    int getPlacementIdForName(String name) {
        for (Placement placement : placements) {
            if (placement.getName().equals(name) && !(placement instanceof BannerPlacementImplementation)) {
                return placement.getId();
            }
        }
        return -1;
    }

    /**
     * Out-of-range ids, including -1 from a failed create, are logged and yield null, which each
     * caller below turns into a no-op or false.
     */
    private Placement get(int placementId) {
        if (placementId >= 0 && placementId < placements.size()) {
            return placements.get(placementId);
        }
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(this, "No placement with id " + placementId);
        }
        return null;
    }

    void setImpressionListener(int placementId, ImpressionListener listener) {
        Placement placement = get(placementId);
        if (placement != null) {
            placement.setImpressionListener(listener);
        }
    }

    View getPlacementView(int placementId) {
        Placement placement = get(placementId);
        return placement == null ? null : placement.getPlacementView();
    }

    void setPlacementContentGravity(int placementId, int gravity) {
        Placement placement = get(placementId);
        if (placement != null) {
            placement.setContentGravity(gravity);
        }
    }

    void startPlacementAutoReload(int placementId, int seconds) {
        Placement placement = get(placementId);
        if (placement != null) {
            placement.startAutoReload(seconds);
        }
    }

    void stopPlacementAutoReload(int placementId) {
        Placement placement = get(placementId);
        if (placement != null) {
            placement.stopAutoReload();
        }
    }

    void setPlacementAutoreloadInterval(int placementId, int seconds) {
        Placement placement = get(placementId);
        if (placement != null) {
            placement.setAutoReloadInterval(seconds);
        }
    }

    boolean reloadPlacement(int placementId, boolean forced) {
        Placement placement = get(placementId);
        return placement != null && placement.reloadPlacement(forced);
    }

    boolean hasAdForPlacement(int placementId) {
        Placement placement = get(placementId);
        return placement != null && placement.hasAd();
    }

    boolean showPlacement(int placementId) {
        Placement placement = get(placementId);
        return placement != null && placement.show();
    }

    boolean isFrequencyCapReachedForPlacement(int placementId) {
        Placement placement = get(placementId);
        return placement != null && placement.isFrequencyCapReached();
    }

    void setTargetingInfo(int placementId, Map<String, List<String>> info) {
        Placement placement = get(placementId);
        if (placement != null) {
            placement.setTargetingInfo(info);
        }
    }

    void setContentTargetingUrl(int placementId, String url) {
        Placement placement = get(placementId);
        if (placement != null) {
            placement.setContentTargetingUrl(url);
        }
    }

    /**
     * Only the first call creates the promo; later calls do nothing, before init included.
     */
    void preparePromo() {
        if (configuration == null || promoPlacement != null) {
            return;
        }
        promoPlacement = new FullscreenPlacement(PROMO_PLACEMENT_NAME, PlacementSize.Fullscreen);
        register(promoPlacement, null);
        // Starts auto-reload with 0 seconds, the same value the facade's one-argument auto-reload
        // passes.
        promoPlacement.startAutoReload(0);
    }

    /**
     * False until preparePromo has run.
     */
    boolean showPromo(boolean force) {
        if (promoPlacement == null) {
            return false;
        }
        return promoPlacement.show(force);
    }

    // ---- what the placements report, to the app's delegate

    @Override
    public void onPlacementAdLoad(Placement placement) {
        // Each callback resolves the delegate anew: the configured one, else the current activity
        // if it implements Delegate, else the event is dropped.
        AATKit.Delegate delegate = delegate();
        if (delegate != null) {
            delegate.aatkitHaveAd(placement.getId());
        }
    }

    @Override
    public void onPlacementAdLoadFail(Placement placement) {
        AATKit.Delegate delegate = delegate();
        if (delegate != null) {
            delegate.aatkitNoAd(placement.getId());
        }
    }

    @Override
    public void onPlacementHaveAdWithBannerView(Placement placement, BannerPlacementLayout bannerPlacementLayout) {
        AATKit.Delegate delegate = delegate();
        if (delegate != null) {
            delegate.aatkitHaveAdForPlacementWithBannerView(placement.getId(), bannerPlacementLayout);
        }
    }

    @Override
    public void onUserEarnedIncentive(Placement placement) {
        AATKit.Delegate delegate = delegate();
        if (delegate != null) {
            // Passes the placement's last reward; the Delegate default for this form forwards to
            // the one-argument form.
            delegate.aatkitUserEarnedIncentive(placement.getId(), placement.getLastReward());
        }
    }

    @Override
    public void fallbackOnResumeFromAd(Placement placement) {
        // The placement's fallback on resume is reported to the app as aatkitResumeAfterAd.
        AATKit.Delegate delegate = delegate();
        if (delegate != null) {
            delegate.aatkitResumeAfterAd(placement.getId());
        }
    }

    @Override
    public void onPauseForAd(Placement placement) {
        AATKit.Delegate delegate = delegate();
        if (delegate != null) {
            delegate.aatkitPauseForAd(placement.getId());
        }
    }

    @Override
    public void onEmptyAdShown(Placement placement) {
        AATKit.Delegate delegate = delegate();
        if (delegate != null) {
            delegate.aatkitShowingEmpty(placement.getId());
        }
    }
}
