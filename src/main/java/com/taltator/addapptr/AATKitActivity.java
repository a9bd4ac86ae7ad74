/*
 * Bridges Unity scripts to the AATKit ad SDK on Android, and sends SDK callbacks back to a Unity
 * GameObject as string messages. Each Unity-facing method refreshes the current activity and
 * checks that the SDK is initialized, then runs the SDK work on the UI thread. Methods that return
 * a value wrap that work in a FutureTask and block the Unity caller on get() until the UI thread
 * has run it. Unity names placements by string: placementsMap turns names into SDK ids, and
 * callbacks turn ids back into names before raising events through UnitySendMessage. Setup arrives
 * as JSON strings that fill init and runtime configurations, including one of four consent modes.
 * aatkitInit must run first, because resume and pause do nothing before it, and aatkitOnDestroy
 * clears all per-placement state.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.taltator.addapptr.ad.VASTAdData;
import com.taltator.addapptr.consent.CMPGoogle;
import com.taltator.addapptr.consent.CMPOgury;
import com.taltator.addapptr.internal.PluginVersioningTool;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single object plays three roles: the SDK delegate, the managed-consent delegate and the
 * vendor-consent delegate. Every callback it receives is turned into a named Unity event.
 */
@SuppressWarnings({"SameParameterValue", "unused", "WeakerAccess"})
public class AATKitActivity implements AATKit.Delegate, ManagedConsent.ManagedConsentDelegate, VendorConsent.VendorConsentDelegate {

    // Codes for the "Type" key inside the "Consent" JSON object. Any other code sets no consent on
    // the configuration, but setNoConsentNetworkStopSetIfNeeded still runs.
    private static final int ManagedConsentCMPGoogle = 0;
    private static final int ManagedConsentCMPOgury = 1;
    private static final int SimpleConsent = 2;
    private static final int VendorConsent = 3;

    //Possible banner alignment values
    private static final int TopLeft = 0;
    // Alignment codes run from TopLeft (0) to BottomRight (5). A code outside 0–5 matches no case
    // in switchLayoutParams, so the view gets WRAP_CONTENT params with no gravity set and
    // FrameLayout's default placement applies.
    private static final int TopCenter = 1;
    private static final int TopRight = 2;
    private static final int BottomLeft = 3;
    private static final int BottomCenter = 4;
    private static final int BottomRight = 5;

    //Possible placement size values
    private static final int Banner320x53 = 0;
    // Size codes sent as placementSize to aatkitCreatePlacement. They have gaps (4, 5, 8, 9). An
    // unlisted code is logged, creates no placement and returns "0x0".
    private static final int Banner768x90 = 1;
    private static final int Banner300x250 = 2;
    private static final int Fullscreen = 3;
    private static final int MultiSizeBanner = 6;
    private static final int Rewarded = 7;
    private static final int BannerAuto = 10;

    // Codes for the "Platform" init key. Any other value leaves the configuration's platform as it
    // was.
    private static final int AndroidPlatform = 0;
    private static final int HuaweiPlatform = 1;

    // Created on the first call to instance() and reused after that. aatkitInit registers
    // sInstance as the SDK delegate, so callbacks reach this object only if it was obtained
    // through instance().
    private static AATKitActivity sInstance;
    private final static String TAG = "AATKitUnity";
    private final static String VERSION = "2.24.3";
    private static int nativeAdLastId = 0;
    // Name of the Unity GameObject that receives every event. aatkitInit stores it before its
    // guards, so it is set even when init returns early.
    private String aatkitObject;
    // Becomes true only as the last step of the init task, and aatkitOnDestroy clears it. isAATKit
    // needs both this flag and the SDK's own initialized flag.
    private boolean isInitialized = false;

    // Turned on by aatkitSetDebugEnabled and never turned off again. It only gates the plugin's
    // own log() calls.
    private boolean debugLog = false;
    // Set by the init task after the first onActivityResume call, and cleared on destroy. While it
    // is false, aatkitOnResume and aatkitOnPause return without touching the SDK.
    private boolean onActivityResumeAlreadyCalled = false;

    // Maps Unity placement names to SDK ids. Filled on creation, and cleared only by
    // aatkitOnDestroy. Written on the UI thread and read on the Unity thread too, hence synchronized.
    private Map<String, Integer> placementsMap = Collections.synchronizedMap(new HashMap<String, Integer>());
    // Holds the autoreload state last set by aatkitStartPlacementAutoReload or
    // aatkitStopPlacementAutoReload for each placement name. Resume, pause, add and remove use it
    // to decide whether to restart or stop reloading. Only UI-thread runnables touch it.
    private HashMap<String, Boolean> placementsAutoreload = new HashMap<String, Boolean>();
    private HashMap<String, AATKitNativeAd> nativeAds = new HashMap<String, AATKitNativeAd>();
    // Holds the most recently delivered multi-size banner layout for each placement id. A new
    // delivery destroys the old one. The map is synchronized because the alignment methods read it
    // on the Unity thread before posting to the UI thread.
    private Map<Integer, BannerPlacementLayout> loadedMultiSizeBanners = Collections.synchronizedMap(new HashMap<Integer, BannerPlacementLayout>());
    // Layout params for each multi-size placement id. They outlive a single banner, so a newly
    // delivered banner is added with the alignment or position set earlier.
    private HashMap<Integer, FrameLayout.LayoutParams> multiSizeLayoutParams = new HashMap<Integer, FrameLayout.LayoutParams>();
    // Networks that getConsentForNetwork reports as OBTAINED. Each "VendorConsentObtainedNetworks"
    // array replaces the whole list. If the key is missing, the earlier list stays.
    private List<AdNetwork> vendorConsentObtainedNetworks = new LinkedList<AdNetwork>();

    // Captured when the object is built. isActivity overwrites it with UnityPlayer.currentActivity
    // before each guarded call, so posted work uses the activity that is current at call time.
    private Activity activity = UnityPlayer.currentActivity;
    // Answer returned by getConsentForAddapptr. It stays UNKNOWN until a vendor-consent
    // configuration supplies "ConsentForAddapptr".
    private NonIABConsent consentForAddapptr = NonIABConsent.UNKNOWN;
    // The last managed consent built for consent type 0 or 1. It is kept across later
    // reconfigurations unless one of those types builds a new one. The show, edit and reload
    // consent paths and the stop-set step use it.
    private ManagedConsent managedConsent;
    // Set when the consent delegate asks for UI. It is consumed once by showConsentDialogIfNeeded.
    private ManagedConsent managedConsentNeedingUI;

    // Lazy singleton accessor. Unity calls reach the plugin through this shared object.
    public static AATKitActivity instance() {
        if (sInstance == null) {
            sInstance = new AATKitActivity();
        }
        return sInstance;
    }

    public void aatkitOnResume() {
        // Does nothing until init has run, because the init task already reported the first resume
        // to the SDK. After that it forwards the resume and restarts autoreload for flagged
        // placements on the UI thread.
        log("onResume");
        if (!onActivityResumeAlreadyCalled) {
            return;
        }
        // isActivity runs first so that activity is refreshed before it is used inside the
        // runnable.
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AATKit.onActivityResume(activity);
                    startPlacementsAutoReload();
                }
            });
        }
    }

    // Restarts autoreload only for names flagged true. Names that were stopped explicitly stay
    // stopped. The id comes from placementsMap, so the name must still be mapped.
    private void startPlacementsAutoReload() {
        for (Map.Entry<String, Boolean> entry : placementsAutoreload.entrySet()) {
            if (entry.getValue()) {
                AATKit.startPlacementAutoReload(placementsMap.get(entry.getKey()));
            }
        }
    }

    // Mirrors aatkitOnResume: it is gated by the same flag and stops autoreload only for
    // placements flagged true. The flags are left untouched so the next resume can restart the
    // same set.
    public void aatkitOnPause() {
        log("onPause");
        if (!onActivityResumeAlreadyCalled) {
            return;
        }
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AATKit.onActivityPause(activity);
                    stopPlacementsAutoReload();
                }
            });
        }
    }

    private void stopPlacementsAutoReload() {
        for (Map.Entry<String, Boolean> entry : placementsAutoreload.entrySet()) {
            if (entry.getValue()) {
                AATKit.stopPlacementAutoReload(placementsMap.get(entry.getKey()));
            }
        }
    }

    // Tears the SDK down and forgets all placements. After this, every guarded method fails
    // isAATKit until aatkitInit runs again.
    public void aatkitOnDestroy() {
        log("onDestroy");
        if (!isAATKit() || !isActivity()) {
            return;
        }
        // Cleared on the calling thread at once, so Unity calls that arrive before the posted
        // runnable runs already fail isAATKit.
        isInitialized = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isInitialized = false;
                // Pause and autoreload stop come before the maps are cleared, because
                // stopPlacementsAutoReload needs the ids in placementsMap.
                AATKit.onActivityPause(activity);
                stopPlacementsAutoReload();
                placementsMap.clear();
                placementsAutoreload.clear();
                loadedMultiSizeBanners.clear();
                multiSizeLayoutParams.clear();
                // Resetting this flag makes later resume and pause calls no-ops until the next
                // init.
                onActivityResumeAlreadyCalled = false;
                AATKit.destroy();
            }
        });
    }

    // Writes to logcat under TAG only after aatkitSetDebugEnabled. Error paths use Log.e directly
    // and are always logged.
    private void log(String logMessage) {
        if (debugLog) {
            Log.d(TAG, logMessage);
        }
    }

    // Has a side effect: it replaces the cached activity with Unity's current one. It returns
    // false, with an error log, when Unity has no activity.
    private boolean isActivity() {
        activity = UnityPlayer.currentActivity;
        if (activity != null) return true;
        Log.e(TAG, "Fatal error! Activity is null.");
        return false;
    }

    // Needs both the plugin's flag and the SDK's own state, so it fails before init, after
    // destroy, and while the init task has not finished.
    private boolean isAATKit() {
        if (isInitialized && AATKit.isInitialized()) {
            return true;
        }
        Log.e(TAG, "Fatal error! aatkit is not initialized!");
        return false;
    }

    // Keeps the consent that asked for UI so the next aatkitShowConsentDialogIfNeeded shows it.
    // Unity only gets an event with an empty message and must call that method itself.
    @Override
    public void managedConsentNeedsUserInterface(ManagedConsent managedConsent) {
        this.managedConsentNeedingUI = managedConsent;
        aatkitEvent("OnManagedConsentNeedsUserInterface", "");
    }

    @Override
    public void managedConsentCMPFinished(ManagedConsent.ManagedConsentState state) {
        // Turns the final consent state into one of four words sent as the event message:
        // Obtained, Withheld, Custom or Unknown.
        switch (state) {
            case OBTAINED:
                aatkitEvent("OnManagedConsentCMPFinished", "Obtained");
                break;
            case WITHHELD:
                aatkitEvent("OnManagedConsentCMPFinished", "Withheld");
                break;
            case CUSTOM:
                aatkitEvent("OnManagedConsentCMPFinished", "Custom");
                break;
            case UNKNOWN:
                aatkitEvent("OnManagedConsentCMPFinished", "Unknown");
                break;
        }
    }

    // The SDK's error text is forwarded unchanged as the event message.
    @Override
    public void managedConsentCMPFailedToLoad(ManagedConsent managedConsent, String error) {
        aatkitEvent("OnManagedConsentCMPFailedToLoad", error);
    }

    @Override
    public void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String error) {
        aatkitEvent("OnManagedConsentCMPFailedToShow", error);
    }

    // Prefers the consent that asked for UI and clears it after showing, so later calls fall back
    // to managedConsent. It returns false only when neither exists.
    public boolean showConsentDialogIfNeeded(Activity activity) {
        if (managedConsentNeedingUI != null) {
            managedConsentNeedingUI.showIfNeeded(activity);
            managedConsentNeedingUI = null;
            return true;
        } else if (managedConsent != null) {
            managedConsent.showIfNeeded(activity);
            return true;
        } else {
            return false;
        }
    }

    // Does nothing when no managed consent (type 0 or 1) has been configured.
    public void editConsentDialog(Activity activity) {
        if (managedConsent != null)
            managedConsent.editConsent(activity);
    }

    // Like editConsentDialog, this is a no-op without a managed consent. It is reached only
    // through aatkitReloadConsent.
    private void reloadConsent(Activity activity) {
        if (managedConsent != null)
            managedConsent.reload(activity);
    }

    // Returns the physical diagonal in inches: pixel width and height divided by the horizontal
    // and vertical dpi, combined by Pythagoras. Example: 1080×2340 px at 400 dpi on both axes
    // gives 2.7 and 5.85 inches, and sqrt(7.29 + 34.2225) ≈ 6.44.
    private double getDeviceScreenDiagonal(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float pw = metrics.widthPixels;
        float ph = metrics.heightPixels;

        // From API 14 to 16 the raw size is read by reflection; from 17 on, getRealSize fills a
        // Point. Any reflection failure is swallowed, which leaves the getMetrics size in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {// SDK 14-16
            try {
                pw = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                ph = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) { }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {// SDK 17+
            try {
                display.getRealMetrics(metrics);
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                pw = realSize.x;
                ph = realSize.y;
            } catch (Exception e) { }
        }
        // Width and height are divided by separate dpi values because xdpi and ydpi can differ.
        float dw = pw / metrics.xdpi;
        float dh = ph / metrics.ydpi;
        return Math.sqrt(Math.pow(dw, 2) + Math.pow(dh, 2));
    }

    // Reverse lookup by linear scan. It returns the first name mapped to the id, or "" when none
    // is, so events for unknown or cleared placements carry an empty name.
    private String getPlacementNameById(int placementId) {
        for (Map.Entry<String, Integer> entry : placementsMap.entrySet()) {
            if (entry.getValue() == placementId) {
                return entry.getKey();
            }
        }
        return "";
    }

    // --------------------------------------------------------------------------------------
    // PUBLIC METHODS USED BY UNITY
    // --------------------------------------------------------------------------------------
    public void aatkitInit(String objectName, final String customConfig) {
        // Initializes the SDK once from a JSON configuration string. The Unity thread blocks until
        // the UI thread has built the configuration, called AATKit.init and marked the plugin
        // initialized.
        Log.d(TAG, "init");
        // Stored before the guard so events have a target even when the SDK was already
        // initialized and this call returns early.
        aatkitObject = objectName;
        if (!isActivity() || AATKit.isInitialized()) {
            return;
        }

        // Everything in this task runs on the UI thread. An exception anywhere in it, such as
        // malformed JSON, leaves isInitialized false.
        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
                AATKitConfiguration configuration = new AATKitConfiguration(activity.getApplication());
                // sInstance becomes the delegate, not necessarily this, so a second object built
                // with new would not get callbacks.
                configuration.setDelegate(sInstance);
                setCustomConfiguration(configuration, customConfig);
                AATKit.init(configuration);
                // Reports the activity as resumed right after init and then sets the flag that
                // allows aatkitOnResume and aatkitOnPause to act from now on.
                AATKit.onActivityResume(activity);
                onActivityResumeAlreadyCalled = true;
                isInitialized = true;
                return true;
            }
        });
        // runOnUiThread runs the task at once when the caller is already on the UI thread, so
        // get() cannot wait on itself there. From the Unity thread, get() blocks until the UI
        // thread has run it.
        activity.runOnUiThread(futureTask);
        try {
            // call() either returns true or throws, so failures end up in the catch below as an
            // ExecutionException whose cause is logged.
            if (!futureTask.get()) {
                Log.e(TAG, "Can't init aatkit!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init call error!", e.getCause());
        }
    }

    // Reads the init-only keys and ignores any that are missing. Empty strings for
    // AlternativeBundleId and InitialRules, and a TestModeAccountId of 0, are skipped too.
    // Example: {"ShouldCacheRules":true,"Platform":1} sets rule caching and the HUAWEI platform
    // and leaves the rest at its defaults.
    private void setCustomConfiguration(AATKitConfiguration configuration, String customConfig) throws JSONException {
        JSONObject config = new JSONObject(customConfig);
        if (config.has("AlternativeBundleId")) {
            String alternativeBundleId = config.getString("AlternativeBundleId");
            if (alternativeBundleId != null && !alternativeBundleId.equals("")) {
                configuration.setAlternativeBundleId(alternativeBundleId);
            }
        }

        if (config.has("InitialRules")) {
            String rules = config.getString("InitialRules");
            if (rules != null && !rules.equals("")) {
                configuration.setInitialRules(rules);
            }
        }

        if (config.has("ShouldCacheRules")) {
            // org.json getBoolean also accepts the strings "true" and "false". Any other value
            // throws JSONException and aborts init.
            boolean shouldCache = config.getBoolean("ShouldCacheRules");
            configuration.setShouldCacheRules(shouldCache);
        }

        if (config.has("ShouldReportUsingAlternativeBundleId")) {
            boolean shouldReport = config.getBoolean("ShouldReportUsingAlternativeBundleId");
            configuration.setShouldReportUsingAlternativeBundleId(shouldReport);
        }

        if (config.has("UseDebugShake")) {
            boolean useDebugShake = config.getBoolean("UseDebugShake");
            configuration.setUseDebugShake(useDebugShake);
		}

		if (config.has("TestModeAccountId")) {
			int testModeAccountId = config.getInt("TestModeAccountId");
			if(testModeAccountId != 0) {
				configuration.setTestModeAccountId(testModeAccountId);
			}
		}

        if (config.has("ShouldSkipRules")) {
            boolean shouldSkipRules = config.getBoolean("ShouldSkipRules");
            configuration.setShouldSkipRules(shouldSkipRules);
        }

        if (config.has("Platform")) {
            int platform = config.getInt("Platform");
            switch (platform) {
                case AndroidPlatform:
                    configuration.setPlatform(AATKitConfiguration.Platform.ANDROID);
                    break;
                case HuaweiPlatform:
                    configuration.setPlatform(AATKitConfiguration.Platform.HUAWEI);
                    break;
            }
        }

        // Always installed, whatever the JSON holds. Each report string is forwarded to Unity as
        // an "onReportsSent" event.
        configuration.setReportsDelegate(new AATKitConfiguration.ReportsDelegate() {
            @Override
            public void onReportsSent(String report) {
                log("onReportsSent report: " + report);
                aatkitEvent("onReportsSent", report);
            }
        });

        // The init configuration is also passed to the runtime setter, which expects an
        // AATKitRuntimeConfiguration, so the runtime keys work identically at init and in
        // aatkitReconfigureUsingConfiguration.
        setRuntimeConfiguration(configuration, config);
    }

    // Applies only the runtime keys (geo location, consent) to a fresh runtime configuration on
    // the UI thread. It returns right away without waiting for the result.
    public void aatkitReconfigureUsingConfiguration(final String customConfig) {
        log("aatkitReconfigureUsingConfiguration");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AATKitRuntimeConfiguration configuration = new AATKitRuntimeConfiguration();
                    JSONObject config = new JSONObject(customConfig);
                    setRuntimeConfiguration(configuration, config);
                    AATKit.reconfigure(configuration);
                } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, "aatkitReconfigureUsingConfiguration call error!", e);
                }
            }
        });
    }

    // Shared by init and reconfigure. The optional "Consent" object chooses the consent mode by
    // its "Type" code and carries the extra keys that mode needs.
    private void setRuntimeConfiguration(AATKitRuntimeConfiguration configuration, JSONObject config) throws JSONException {
        if (config.has("UseGeoLocation")) {
            boolean useGeoLocation = config.getBoolean("UseGeoLocation");
            configuration.setUseGeoLocation(useGeoLocation);
        }

        if (config.has("ConsentRequired")) {
            boolean consentRequired = config.getBoolean("ConsentRequired");
            configuration.setConsentRequired(consentRequired);
        }

        if (config.has("Consent")) {
            JSONObject consent = config.getJSONObject("Consent");
            if (consent.has("Type")) {
                int type = consent.getInt("Type");
                switch (type) {
                    case ManagedConsentCMPGoogle:
                        createCMPGoogle(configuration);
                        break;
                    case ManagedConsentCMPOgury:
                        createCMPOgury(configuration, consent);
                        break;
                    case SimpleConsent:
                        createSimpleConsent(configuration, consent);
                        break;
                    case VendorConsent:
                        createVendorConsent(configuration, consent);
                        break;
                }
                // Runs for every Type, but it acts only when a managed consent exists from this or
                // an earlier configuration.
                setNoConsentNetworkStopSetIfNeeded(consent);
            }
        }
    }

    // Registers this object as the vendor-consent delegate. The SDK then asks getConsentForNetwork
    // and getConsentForAddapptr, which answer from the fields filled here.
    private void createVendorConsent(AATKitRuntimeConfiguration configuration, JSONObject consent) throws JSONException {
        configuration.setConsent(new VendorConsent(this));

        if (consent.has("ConsentForAddapptr")) {
            setConsentForAddapptr(consent);
        }
        if (consent.has("VendorConsentObtainedNetworks")) {
            setObtainedNetworks(consent);
        }
    }

    // Example: 0 gives OBTAINED and 2 gives WITHHELD. Any other number gives UNKNOWN.
    private void setConsentForAddapptr(JSONObject consent) throws JSONException {
        int consentForAddapptr =
                consent.getInt("ConsentForAddapptr");
        this.consentForAddapptr = createNonIabConsent(consentForAddapptr);
    }

    // Turns Unity's network indexes into SDK networks. Example: [11] gives a one-element list
    // holding AdNetwork.EMPTY. An index outside the enum throws ArrayIndexOutOfBoundsException.
    private void setObtainedNetworks(JSONObject consent) throws JSONException {
        vendorConsentObtainedNetworks.clear();

        JSONArray obtainedNetworks = consent.getJSONArray("VendorConsentObtainedNetworks");
        for (int i = 0; i < obtainedNetworks.length(); i++) {
            final int networkIndex = obtainedNetworks.getInt(i);
            AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[networkIndex];

            AdNetwork adNetwork = getAdNetworkFor(aatkitNetwork);
            vendorConsentObtainedNetworks.add(adNetwork);
        }
    }

    // The asset key falls back to "" when "AssetKeyCMPOgury" is missing. The result also becomes
    // managedConsent, used by the show, edit and reload paths.
    private void createCMPOgury(AATKitRuntimeConfiguration configuration, JSONObject consent) throws JSONException {
        String assetKey = consent.has("AssetKeyCMPOgury")
                ? consent.getString("AssetKeyCMPOgury")
                : "";
        CMPOgury ogury = new CMPOgury(activity.getApplication(), assetKey);
        managedConsent = new ManagedConsent(ogury, activity, this);
        configuration.setConsent(managedConsent);
    }

    // Wraps CMPGoogle in a ManagedConsent with this object as delegate, and keeps it in
    // managedConsent so Unity can show or edit it later.
    private void createCMPGoogle(AATKitRuntimeConfiguration configuration) {
        CMPGoogle googleConsent = new CMPGoogle(activity);
        managedConsent = new ManagedConsent(googleConsent ,activity, this);
        configuration.setConsent(managedConsent);
    }

    // A missing "NonIABConsent" key defaults to 1, which createNonIabConsent maps to UNKNOWN.
    private void createSimpleConsent(AATKitRuntimeConfiguration configuration, JSONObject consent) throws JSONException {
        int nonIABConsentObtained = consent.has("NonIABConsent") ?
                consent.getInt("NonIABConsent") : 1;
        NonIABConsent obtained = createNonIabConsent(nonIABConsentObtained);
        configuration.setConsent(new SimpleConsent(obtained));
    }

    // Needs both a managed consent and the key. An empty array, or one whose entries all map to
    // the same network, still ends up as a set, and only a non-empty set is passed on.
    private void setNoConsentNetworkStopSetIfNeeded(JSONObject consent) throws JSONException {
        if (managedConsent != null && consent.has("NoConsentNetworkStopSet")) {
            JSONArray noConsentNetworkStopSet = consent.getJSONArray("NoConsentNetworkStopSet");
            Set<AdNetwork> networks = new HashSet<AdNetwork>();
            for (int i = 0; i < noConsentNetworkStopSet.length(); i++) {
                final int networkIndex = noConsentNetworkStopSet.getInt(i);
                AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[networkIndex];
                networks.add(getAdNetworkFor(aatkitNetwork));
            }
            if (!networks.isEmpty()) {
                managedConsent.setNoConsentNetworkStopSet(networks);
            }
        }
    }

    // Maps Unity's consent codes: 0 gives OBTAINED, 1 gives UNKNOWN, 2 gives WITHHELD. Any other
    // value keeps the UNKNOWN default.
    private NonIABConsent createNonIabConsent(int consentValue) {
        NonIABConsent consent = NonIABConsent.UNKNOWN;
        switch (consentValue) {
            case 0: consent = NonIABConsent.OBTAINED; break;
            case 1: consent = NonIABConsent.UNKNOWN; break;
            case 2: consent = NonIABConsent.WITHHELD; break;
        }
        return consent;
    }

    // Only takes effect when an activity exists. Detailed SDK logs still need the logcat property
    // named in the message.
    public void aatkitSetDebugEnabled() {
        if (isActivity()) {
            Log.d(TAG, "Please use: 'adb shell setprop log.tag.AATKit VERBOSE' to get detailed debug logs.");
            debugLog = true;
        }
    }

    // Turns the SDK debug screen on or off on the UI thread. Unlike the "UseDebugShake" init key,
    // this acts on an SDK that is already initialized.
    public void aatkitSetDebugShakeEnabled(final boolean debugShakeEnabled) {
        log("setDebugShakeEnabled = " + debugShakeEnabled);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (debugShakeEnabled) {
                    AATKit.enableDebugScreen();
                } else {
                    AATKit.disableDebugScreen();
                }
            }
        });
    }

    // Returns the plugin version followed by the SDK's own version in parentheses. There is no
    // init guard, so it runs directly on the calling thread.
    public String aatkitGetVersion() {
        log("getVersion");
        return VERSION + " (internal " + AATKit.getVersion() + ")";
    }

    public String aatkitGetDebugInfo() {
        log("getDebugInfo");
        return AATKit.getDebugInfo();
    }

    // Blocks the caller until the UI thread answers. The network index is read against
    // AATKitAdNetwork, and a bad index or any other failure makes the result false.
    public boolean aatkitIsNetworkEnabled(final int networkIndex) {
        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[networkIndex];
                boolean isNetworkEnabled = AATKit.isNetworkEnabled(getAdNetworkFor(aatkitNetwork));
                log("isNetworkEnabled" + networkIndex + " = " + isNetworkEnabled);
                return isNetworkEnabled;
            }
        });
        activity.runOnUiThread(futureTask);
        try {
            return futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "isNetworkEnabled call error!", e.getCause());
            return false;
        }
    }

    // Fire-and-forget: an out-of-range index throws inside the runnable on the UI thread and never
    // reaches the caller.
    public void aatkitSetNetworkEnabled(final int networkIndex, final boolean enabled) {
        log("setNetworkEnabled " + networkIndex);
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[networkIndex];
                AATKit.setNetworkEnabled(getAdNetworkFor(aatkitNetwork), enabled);
            }
        });
    }

    // Creates a placement on the UI thread and returns the expected ad size in pixels as "WxH" so
    // Unity can lay it out. Failed guards or a failed task return null.
    public String aatkitCreatePlacement(final String placementName, final int placementSize) {
        log("createPlacement: " + placementName + " - " + placementSize);
        if (!isActivity() || !isAATKit()) {
            return null;
        }

        FutureTask<String> futureTask = new FutureTask<String>(new Callable<String>() {

            @Override
            public String call() throws Exception {
                // Stays "0x0" for multi-size banners and unsupported codes, because neither has a
                // fixed size here.
                String size = "0x0";

                switch (placementSize) {
                    case BannerAuto:
                        size = createBannerAutoPlacement(placementName);
                        break;

                    // Fixed-size banners are added to the content view at once. Later show, align
                    // and position calls act on that attached view.
                    case Banner320x53: {
                        size = getSizeInPixels(320, 53);
                        int placementId = createPlacement(placementName, PlacementSize.Banner320x53);
                        addPlacementToView(placementId);
                        break;
                    }

                    case Banner768x90: {
                        size = getSizeInPixels(768, 90);
                        int placementId = createPlacement(placementName, PlacementSize.Banner768x90);
                        addPlacementToView(placementId);
                        break;
                    }

                    case Banner300x250: {
                        size = getSizeInPixels(300, 250);
                        int placementId = createPlacement(placementName, PlacementSize.Banner300x250);
                        addPlacementToView(placementId);
                        break;
                    }

                    // Fullscreen and rewarded placements report the display size and are not
                    // attached to the view tree.
                    case Fullscreen:
                        size = getDisplaySizeInPixels();
                        createPlacement(placementName, PlacementSize.Fullscreen);
                        break;

                    // Creates no view here. Each loaded layout arrives later in
                    // aatkitHaveAdForPlacementWithBannerView.
                    case MultiSizeBanner:
                        createPlacement(placementName, PlacementSize.MultiSizeBanner);
                        break;

                    case Rewarded:
                        size = getDisplaySizeInPixels();
                        createPlacement(placementName, PlacementSize.RewardedVideo);
                        break;

                    default:
                        Log.e(TAG, "createPlacement call error. Placement size: " + placementSize + " is not supported.");
                        break;
                }
                log("placement size: " + size);

                return size;
            }
        });
        activity.runOnUiThread(futureTask);
        try {
            // Blocks the Unity thread until the switch above has run on the UI thread.
            return futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "createPlacement call error!", e.getCause());
            return null;
        }
    }

    // Phones always get 320x53. Tablets get the largest supported size for the current
    // orientation, reduced to either 768x90 or 320x53.
    private String createBannerAutoPlacement(String placementName) {
        String size;
        if (AATKit.isTablet(activity)) {
            int placementId;
            int placementSize = determinePlacementSizeForTablet();
            if (placementSize == Banner768x90) {
                size = getSizeInPixels(768, 90);
                placementId = createPlacement(placementName, PlacementSize.Banner768x90);
            } else {
                size = getSizeInPixels(320, 53);
                placementId = createPlacement(placementName, PlacementSize.Banner320x53);
            }
            addPlacementToView(placementId);
        } else {
            size = getSizeInPixels(320, 53);
            int placementId = createPlacement(placementName, PlacementSize.Banner320x53);
            addPlacementToView(placementId);
        }
        return size;
    }

    private int determinePlacementSizeForTablet() {
        // Orientation is read at creation time only, so turning the device later does not change
        // the size that was chosen.
        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        PlacementSize placementSize;
        if (isLandscape) {
            placementSize = AATKit.maximumBannerSizeLandscape(activity);
        } else {
            placementSize = AATKit.maximumBannerSizePortrait(activity);
        }

        return detectMaxBannerSize(placementSize);
    }

    private int detectMaxBannerSize(PlacementSize placementSize) {
        // Any size other than 768x90 falls back to 320x53.
        return placementSize == PlacementSize.Banner768x90 ? Banner768x90 : Banner320x53;
    }

    // Creating a second placement with the same name overwrites the name's entry in placementsMap,
    // and later name-based calls reach the newer id.
    private int createPlacement(String placementName, PlacementSize placementSize) {
        int placementId = AATKit.createPlacement(
                placementName, placementSize, createStatisticsListener(placementName));

        placementsMap.put(placementName, placementId);
        return placementId;
    }

    // Each listener captures its placement name so events can say which placement they are about
    // without an id lookup. countedAdSpace sends the bare name. The other counters send JSON that
    // also carries the network index.
    private AATKit.StatisticsListener createStatisticsListener(final String placementName) {
        return new AATKit.StatisticsListener() {
            @Override
            public void countedAdSpace() {
                triggerEvent("countedAdSpace");
            }

            private void triggerEvent(String event) {
                log(event + " placementName: " + placementName);
                aatkitEvent(event, placementName);
            }

            @Override
            public void countedRequest(AdNetwork adNetwork) {
                triggerEvent("countedRequest", adNetwork);
            }

            @Override
            public void countedResponse(AdNetwork adNetwork) {
                triggerEvent("countedResponse", adNetwork);
            }

            @Override
            public void countedImpression(AdNetwork adNetwork) {
                triggerEvent("countedImpression", adNetwork);
            }

            @Override
            public void countedVimpression(AdNetwork adNetwork) {
                triggerEvent("countedVimpression", adNetwork);
            }

            @Override
            public void countedDirectDealImpression(AdNetwork adNetwork) {
                triggerEvent("countedDirectDealImpression", adNetwork);
            }

            @Override
            public void countedClick(AdNetwork adNetwork) {
                triggerEvent("countedClick", adNetwork);
            }

            // Example message for a request counted on AdNetwork.EMPTY in placement "menu":
            // {"PlacementName":"menu","AdNetwork":11}. A JSON failure is logged and no event is
            // sent.
            private void triggerEvent(String event, AdNetwork adNetwork) {
                log(event + " placementName: " + placementName + " adNetwork: " + adNetwork);
                try {
                    JSONObject jsonObject = createData(adNetwork);
                    aatkitEvent(event, jsonObject.toString());
                } catch (JSONException e) {
                    log(event + " error: " + e.getMessage());
                }
            }

            private JSONObject createData(AdNetwork adNetwork) throws JSONException {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("PlacementName", placementName);

                AATKitAdNetwork aatKitAdNetwork = getAATKitAdNetworkFor(adNetwork);
                jsonObject.put("AdNetwork", aatKitAdNetwork.index);

                return jsonObject;
            }
        };
    }

    // Looks the placement up through the SDK rather than placementsMap. A result of -1 means the
    // name is unknown, and then no listener is set.
    public void aatkitSetImpressionListener(final String placementName) {
        log("setImpressionListener: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int placementId = AATKit.getPlacementIdForName(placementName);
                if (placementId != -1) {
                    AATKit.setImpressionListener(
                            placementId, createImpressionListener(placementName));
                }
            }
        });
    }

    private ImpressionListener createImpressionListener(final String placementName) {
        return new ImpressionListener() {

            @Override
            public void didCountImpression(AATKitImpression aatKitImpression) {
                try {
                    JSONObject jsonObject = createData(placementName, aatKitImpression);
                    aatkitEvent("didCountImpression", jsonObject.toString());
                } catch (JSONException e) {
                    log("didCountImpression error: " + e.getMessage());
                }

            }

            // Builds the event payload from the impression. A null banner size is sent as "", the
            // mediation type as its enum name, and the network as its AATKitAdNetwork index.
            private JSONObject createData(String placementName, AATKitImpression aatKitImpression) throws JSONException {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("PlacementName", placementName);
                jsonObject.put("BannerSize", aatKitImpression.getBannerSize() != null ? aatKitImpression.getBannerSize() : "");
                jsonObject.put("MediationTypeName", aatKitImpression.getMediationTypeName());
                jsonObject.put("MediationType", aatKitImpression.getMediationType().name());
                jsonObject.put("AdNetworkName", aatKitImpression.getAdNetworkName());
                jsonObject.put("NetworkKey", aatKitImpression.getNetworkKey());

                AATKitAdNetwork aatKitAdNetwork = getAATKitAdNetworkFor(aatKitImpression.getAdNetwork());
                jsonObject.put("AdNetwork", aatKitAdNetwork.index);

                jsonObject.put("Price", aatKitImpression.getPrice());
                return jsonObject;
            }
        };
    }

    // Fetches the SDK's view for the id and hands it to the View overload, which skips views that
    // are already attached.
    private void addPlacementToView(int placementId) {
        View placementView = AATKit.getPlacementView(placementId);
        addPlacementToView(placementView);
    }

    // Converts dp to pixels with the screen density, rounding each side. Example: at density
    // 2.625, 320x53 dp gives 840 and 139.125, which rounds to 139, so the result is "840x139".
    private String getSizeInPixels(int widthDp, int heightDp) {
        final float scale = activity.getApplicationContext().getResources().getDisplayMetrics().density;
        int widthPixels = Math.round(widthDp * scale);
        int heightPixels = Math.round(heightDp * scale);
        return widthPixels + "x" + heightPixels;
    }

    // Uses getMetrics, not the real size that getDeviceScreenDiagonal reads, so the string follows
    // the app's display area.
    private String getDisplaySizeInPixels() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    // A null view or one that already has a parent is skipped, because Android's addView throws
    // IllegalStateException for a child that already has a parent. Repeated add calls are
    // therefore harmless.
    private void addPlacementToView(final View placementView) {
        if (placementView == null || placementView.getParent() != null) {
            return;
        }
        Window window = activity.getWindow();
        // Assumes the android.R.id.content container is a FrameLayout. The alignment code relies
        // on this, since it sets FrameLayout.LayoutParams on the views.
        FrameLayout rootView = (FrameLayout) window.getDecorView().findViewById(android.R.id.content);
        rootView.addView(placementView);
    }

    // Registers the app-open placement under its name so the name-based methods can reach it. No
    // size is returned and no view is attached.
    public void aatkitCreateAppOpenAdPlacement(final String placementName) {
        log("aatkitCreateAppOpenAdPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int placementId = AATKit.createAppOpenAdPlacement(placementName,
                        createStatisticsListener(placementName));

                placementsMap.put(placementName, placementId);
            }
        });
    }

    // Attaches the banner's view again and, if the placement's autoreload flag is still true,
    // restarts reloading, which undoes what aatkitRemovePlacementFromView did.
    public void aatkitAddPlacementToView(final String placementName) {
        log("addPlacementToView: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (placementsMap.get(placementName) != null) {
                    int placementId = placementsMap.get(placementName);
                    addPlacementToView(placementId);
                }

                if (placementsAutoreload.get(placementName) != null && placementsAutoreload.get(placementName)) {
                    AATKit.startPlacementAutoReload(placementsMap.get(placementName));
                }
            }
        });
    }

    // Detaches the view and stops autoreload but leaves the flag true, so a later
    // aatkitAddPlacementToView or resume restarts it.
    public void aatkitRemovePlacementFromView(final String placementName) {
        log("removePlacementFromView: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = activity.getWindow();
                FrameLayout rootView = (FrameLayout) window.getDecorView().findViewById(android.R.id.content);

                if (placementsMap.get(placementName) != null){
                    rootView.removeView(AATKit.getPlacementView(placementsMap.get(placementName)));
                    if (placementsAutoreload.get(placementName) != null && placementsAutoreload.get(placementName)) {
                        AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
                    }
                }
            }
        });
    }

    // Records the flag as true so later resume, pause, add and remove keep autoreload in step with
    // what Unity asked for.
    public void aatkitStartPlacementAutoReload(final String placementName) {
        log("startPlacementAutoReload: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (placementsMap.get(placementName) != null){
                    AATKit.startPlacementAutoReload(placementsMap.get(placementName));
                    placementsAutoreload.put(placementName, true);
                }
            }
        });
    }

    // Records false, so resume and add will not restart this placement until it is started again.
    public void aatkitStopPlacementAutoReload(final String placementName) {
        log("stopPlacementAutoReload: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (placementsMap.get(placementName) != null){
                    AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
                    placementsAutoreload.put(placementName, false);
                }
            }
        });
    }

    // Blocks the caller for the SDK's result. An unknown name returns false without calling the
    // SDK.
    public boolean aatkitReloadPlacement(final String placementName) {
        log("reloadPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                if (placementsMap.get(placementName) != null) {
                    return AATKit.reloadPlacement(placementsMap.get(placementName));
                }
                return false;
            }
        });
        activity.runOnUiThread(futureTask);
        try {
            return futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "reloadPlacement call error!", e.getCause());
            return false;
        }
    }

    // Same as aatkitReloadPlacement but passes the forced flag through to the SDK.
    public boolean aatkitReloadPlacementForced(final String placementName, final boolean forced) {
        log("reloadPlacement: " + placementName + " forced: " + forced);
        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                if (placementsMap.get(placementName) != null) {
                    return AATKit.reloadPlacement(placementsMap.get(placementName), forced);
                }
                return false;
            }
        });
        activity.runOnUiThread(futureTask);
        try {
            return futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "reloadPlacementForced call error!", e.getCause());
            return false;
        }
    }

    // An unknown name gives false, the same answer as a known placement with no ad.
    public boolean aatkitHasAdForPlacement(final String placementName) {
        log("hasAdForPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                if (placementsMap.get(placementName) != null) {
                    return AATKit.hasAdForPlacement(placementsMap.get(placementName));
                }
                return false;
            }
        });
        activity.runOnUiThread(futureTask);
        try {
            return futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "hasAdForPlacement call error!", e.getCause());
            return false;
        }
    }

    // Unlike the variant without seconds, this does not set the autoreload flag, so resume and add
    // will not restart this placement on their own.
    public void aatkitStartPlacementAutoReloadWithSeconds(final String placementName, final int seconds) {
        log("startPlacementAutoReloadWithSeconds: " + placementName + " - " + seconds);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (placementsMap.get(placementName) != null){
                    AATKit.startPlacementAutoReload(placementsMap.get(placementName), seconds);
                }
            }
        });
    }

    // Alignment with zero offsets. It goes through alignBanner on the UI thread, which replaces
    // the view's layout params.
    public void aatkitSetPlacementAlignment(final String placementName, final int alignment) {
        log("setPlacementAlignment: " + placementName + " - " + alignment);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignBanner(placementName, alignment, 0 , 0);
            }
        });
    }

    // Reaches the SDK only for names already in placementsMap. Others are ignored silently.
    public void aatkitSetPlacementAutoreloadInterval(final String placementName, final int interval) {
        log("aatkitSetPlacementAutoreloadInterval: " + placementName + " interval: " + interval);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (placementsMap.containsKey(placementName)) {
                    AATKit.setPlacementAutoreloadInterval(placementsMap.get(placementName), interval);
                }
            }
        });
    }

    // Global setting applied on the UI thread. It does not depend on any placement.
    public void aatkitMuteVideoAds(final boolean mute) {
        log("aatkitMuteVideoAds: " + mute);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKit.muteVideoAds(mute);
            }
        });
    }

    // Passes the offsets unchanged to alignBanner, exactly as
    // aatkitSetPlacementAlignmentWithOffset does, so both treat them as pixel margins.
    public void aatkitSetPlacementAlignmentWithOffsetInPixels(final String placementName, final int alignment,
                                                              final int offsetX, final int offsetY) {
        log("aatkitSetPlacementAlignmentWithOffsetInPixels: " + placementName +
                " - " + alignment + " - " + offsetX + " - " + offsetY);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignBanner(placementName, alignment, offsetX, offsetY);
            }
        });
    }

    public void aatkitSetPlacementAlignmentWithOffset(final String placementName, final int alignment,
                                                          final int offsetX, final int offsetY) {
        log("aatkitSetPlacementAlignmentWithOffset: " + placementName +
                " - " + alignment + " - " + offsetX + " - " + offsetY);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignBanner(placementName, alignment, offsetX, offsetY);
            }
        });
    }

    // Builds new params each time, so margins from an earlier alignment or position call are
    // dropped. Needs a mapped name and relies on the SDK returning a view for the id.
    private void alignBanner(String placementName, int alignment, int offsetX, int offsetY) {
        if (placementsMap.get(placementName) != null) {
            int placementId = placementsMap.get(placementName);
            View placementView = AATKit.getPlacementView(placementId);
            FrameLayout.LayoutParams layoutParams = switchLayoutParams(alignment);
            setOffsetForLayoutParams(layoutParams, offsetX, offsetY);
            placementView.setLayoutParams(layoutParams);
        }
    }

    // Reads the synchronized maps on the calling thread before posting. It returns at once if the
    // name is unknown or no multi-size banner has loaded yet.
    public void aatkitSetMultiSizeAlignment(final String placementName, final int alignment) {
        log("aatkitSetMultiSizeAlignment: " + placementName + " - " + alignment);
        if (!placementsMap.containsKey(placementName) || placementsMap.get(placementName) == null)
            return;
        int placementId = placementsMap.get(placementName);
        final BannerPlacementLayout bannerView = loadedMultiSizeBanners.get(placementId);
        if (!isActivity() || !isAATKit() || bannerView == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignMultiSizeBanner(bannerView, placementName, alignment, 0, 0);
            }
        });
    }

    public void aatkitSetMultiSizeAlignmentWithOffset(final String placementName, final int alignment,
                                                                final int offsetX, final int offsetY) {
        log("aatkitSetMultiSizeAlignmentWithOffset: " + placementName + " - " + alignment + " - " + offsetX + " - " + offsetY);
        if (!placementsMap.containsKey(placementName) || placementsMap.get(placementName) == null)
            return;
        int placementId = placementsMap.get(placementName);
        final BannerPlacementLayout bannerView = loadedMultiSizeBanners.get(placementId);
        if (!isActivity() || !isAATKit() || bannerView == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignMultiSizeBanner(bannerView, placementName, alignment, offsetX, offsetY);
            }
        });
    }

    // Applies fresh alignment params to the loaded banner and remembers them, so the next
    // delivered banner for the placement uses the same alignment.
    private void alignMultiSizeBanner(BannerPlacementLayout bannerView, String placementName,
                                      int alignment, int offsetX, int offsetY) {
        if (placementsMap.get(placementName) != null) {
            FrameLayout.LayoutParams layoutParams = switchLayoutParams(alignment);
            setOffsetForLayoutParams(layoutParams, offsetX, offsetY);
            bannerView.setLayoutParams(layoutParams);
            int placementId = placementsMap.get(placementName);
            // Only replaces an existing entry. One exists once a banner has been delivered or
            // aatkitSetMultiSizePosition has run, and a loaded banner is needed to get here.
            if (multiSizeLayoutParams.containsKey(placementId)) {
                multiSizeLayoutParams.put(placementId, layoutParams);
            }
        }
    }

    // A positive offset sets the near-side margin and a negative one sets the far side with the
    // sign flipped. Zero sets nothing. Example: (-20, 15) gives rightMargin 20 and topMargin 15.
    private void setOffsetForLayoutParams(FrameLayout.LayoutParams layoutParams, final int offsetX, final int offsetY) {
        if (offsetX > 0) {
            layoutParams.leftMargin = offsetX;
        } else if (offsetX < 0) {
            layoutParams.rightMargin = -offsetX;
        }
        if (offsetY > 0) {
            layoutParams.topMargin = offsetY;
        } else if (offsetY < 0) {
            layoutParams.bottomMargin = -offsetY;
        }
    }

    // Each alignment code sets a vertical edge plus a horizontal edge or centre. Sizes are always
    // WRAP_CONTENT.
    private FrameLayout.LayoutParams switchLayoutParams(int alignment) {
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        switch (alignment) {
            case TopLeft:
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case TopCenter:
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
                break;
            case TopRight:
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case BottomLeft:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case BottomCenter:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                break;
            case BottomRight:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        return layoutParams;
    }

    // Anchors the view bottom-left. Example: (10, 50) puts it 10 px from the left and 50 px above
    // the bottom edge.
    public void aatkitSetPlacementPositionInPixels(final String placementName, final int offsetX, final int offsetY) {
        log("setPlacementPositionInPixels: " + placementName + " - " + offsetX + "x" + offsetY);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (placementsMap.get(placementName) != null) {
                    int placementId = placementsMap.get(placementName);
                    View placementView = AATKit.getPlacementView(placementId);
                    FrameLayout.LayoutParams layoutParams =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    layoutParams.leftMargin = offsetX;
                    layoutParams.bottomMargin = offsetY;
                    placementView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    // Anchors the view top-left, with offsets as left and top margins in pixels.
    public void aatkitSetPlacementPosition(final String placementName, final int offsetX, final int offsetY) {
        log("setPlacementPosition: " + placementName + " - " + offsetX + "x" + offsetY);

        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (placementsMap.get(placementName) != null) {
                    int placementId = placementsMap.get(placementName);
                    View placementView = AATKit.getPlacementView(placementId);
                    FrameLayout.LayoutParams layoutParams =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    layoutParams.leftMargin = offsetX;
                    layoutParams.topMargin = offsetY;
                    placementView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    // Works before any banner has loaded. It creates or updates the stored params so the first
    // delivered banner appears at this position, and applies them at once if a banner is already
    // showing.
    public void aatkitSetMultiSizePosition(final String placementName, final int offsetX, final int offsetY) {
        log("aatkitSetMultiSizePosition: " + offsetX + "x" + offsetY);
        final boolean containsPlacement = placementsMap.containsKey(placementName);
        if (!isActivity() || !isAATKit() || !containsPlacement) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (placementsMap.get(placementName) != null){
                    int placementId = placementsMap.get(placementName);
                    FrameLayout.LayoutParams layoutParams = multiSizeLayoutParams.get(placementId);
                    if (layoutParams == null) {
                        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        multiSizeLayoutParams.put(placementId, layoutParams);
                    }
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    layoutParams.leftMargin = offsetX;
                    layoutParams.topMargin = offsetY;
                    BannerPlacementLayout bannerView = loadedMultiSizeBanners.get(placementId);
                    if (bannerView != null) {
                        bannerView.setLayoutParams(layoutParams);
                    }
                }
            }
        });
    }

    // Blocks for the SDK's show result. An unknown name returns false.
    public boolean aatkitShowPlacement(final String placementName) {
        log("showPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                if (placementsMap.get(placementName) != null){
                    return AATKit.showPlacement(placementsMap.get(placementName));
                }
                return false;
            }
        });
        activity.runOnUiThread(futureTask);
        try {
            return futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "showPlacement call error!", e.getCause());
            return false;
        }
    }

    // An unknown name returns false, which is the same as a cap that has not been reached.
    public boolean aatkitIsFrequencyCapReachedForPlacement(final String placementName) {
        log("isFrequencyCapReachedForPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                if (placementsMap.get(placementName) != null){
                    return AATKit.isFrequencyCapReachedForPlacement(placementsMap.get(placementName));
                }
                return false;
            }
        });
        activity.runOnUiThread(futureTask);
        try {
            return futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "isFrequencyCapReachedForPlacement call error!", e.getCause());
            return false;
        }
    }

    // Captures the refreshed activity so the consent UI is shown on the activity that was current
    // when Unity called.
    public boolean aatkitShowConsentDialogIfNeeded() {
        log("showConsentDialogIfNeeded");
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        final Activity currentActivity = activity;

        final AATKitActivity self = this;

        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return self.showConsentDialogIfNeeded(currentActivity);
            }
        });
        activity.runOnUiThread(futureTask);
        try {
            return futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "showConsentDialogIfNeeded call error!", e.getCause());
            return false;
        }
    }

    // Posts the edit without waiting. It does nothing when no managed consent is configured.
    public void aatkitEditConsentDialog() {
        log("aatkitEditConsentDialog");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        final Activity currentActivity = activity;

        final AATKitActivity self = this;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                self.editConsentDialog(currentActivity);
            }
        });
    }

    // Asks the managed consent to reload on the UI thread. No event or result comes back from
    // here.
    public void aatkitReloadConsent() {
        log("aatkitReloadConsent");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        final Activity currentActivity = activity;

        final AATKitActivity self = this;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                self.reloadConsent(currentActivity);
            }
        });
    }

    // Runs on the calling thread with no init guard. The index must be inside AATKitAdNetwork, and
    // UNKNOWN maps to null, which is skipped.
    public void aatkitAddAdNetworkForKeywordTargeting(int networkIndex){
        log("aatkitAddAdNetworkForKeywordTargeting: " + networkIndex);
        AdNetwork adNetwork = getAdNetworkFor(
                AATKitAdNetwork.values()[networkIndex]);
        if (adNetwork != null) {
            AATKit.addAdNetworkForKeywordTargeting(adNetwork);
        }
    }

    // Mirror of the add method. It has the same index rule and skips null the same way.
    public void aatkitRemoveAdNetworkForKeywordTargeting(int networkIndex){
        log("aatkitRemoveAdNetworkForKeywordTargeting: " + networkIndex);
        AdNetwork adNetwork = getAdNetworkFor(
                AATKitAdNetwork.values()[networkIndex]);
        if (adNetwork != null) {
            AATKit.removeAdNetworkForKeywordTargeting(adNetwork);
        }
    }

    // Matches enum constants by name. UNKNOWN falls to the default branch and yields null. Callers
    // that pass the result straight to the SDK get no such check.
    private AdNetwork getAdNetworkFor(AATKitAdNetwork aatkitNetwork) {
        AdNetwork adNetwork;
        switch (aatkitNetwork) {
            case ADCOLONY:
                adNetwork = AdNetwork.ADCOLONY;
                break;
            case ADMOB:
                adNetwork = AdNetwork.ADMOB;
                break;
            case EMPTY:
                adNetwork = AdNetwork.EMPTY;
                break;
            case INMOBI:
                adNetwork = AdNetwork.INMOBI;
                break;
            case SMARTAD:
                adNetwork = AdNetwork.SMARTAD;
                break;
            case SMARTADSERVERDIRECT:
                adNetwork = AdNetwork.SMARTADSERVERDIRECT;
                break;
            case ADX:
                adNetwork = AdNetwork.ADX;
                break;
            case DFP:
                adNetwork = AdNetwork.DFP;
                break;
            case SMAATO:
                adNetwork = AdNetwork.SMAATO;
                break;
            case FACEBOOK:
                adNetwork = AdNetwork.FACEBOOK;
                break;
            case UNITYADS:
                adNetwork = AdNetwork.UNITYADS;
                break;
            case APPLOVIN:
                adNetwork = AdNetwork.APPLOVIN;
                break;
            case APPNEXUS:
                adNetwork = AdNetwork.APPNEXUS;
                break;
            case OGURY:
                adNetwork = AdNetwork.OGURY;
                break;
            case SPOTX:
                adNetwork = AdNetwork.SPOTX;
                break;
            case GENERICVAST:
                adNetwork = AdNetwork.GENERICVAST;
                break;
            case RUBICON:
                adNetwork = AdNetwork.RUBICON;
                break;
            case AMAZONHB:
                adNetwork = AdNetwork.AMAZONHB;
                break;
            case TEADS:
                adNetwork = AdNetwork.TEADS;
                break;
            case CRITEOSDK:
                adNetwork = AdNetwork.CRITEOSDK;
                break;
            case HUAWEI:
                adNetwork = AdNetwork.HUAWEI;
                break;
            case PUBNATIVE:
                adNetwork = AdNetwork.PUBNATIVE;
                break;
            case BLUESTACK:
                adNetwork = AdNetwork.BLUESTACK;
                break;
            case FEEDAD:
                adNetwork = AdNetwork.FEEDAD;
                break;
            case YOC:
                adNetwork = AdNetwork.YOC;
                break;
            case DFPDIRECT:
                adNetwork = AdNetwork.DFPDIRECT;
                break;
            case APPLOVINMAX:
                adNetwork = AdNetwork.APPLOVINMAX;
                break;
            case VUNGLE:
                adNetwork = AdNetwork.VUNGLE;
                break;
            default:
                adNetwork = null;
                log("This network does not exist or it's not supported!");
                break;
        }
        return adNetwork;
    }

    // Reverse of getAdNetworkFor, used to put a network's Unity index into event JSON. A network
    // with no case here gives null.
    private AATKitAdNetwork getAATKitAdNetworkFor(AdNetwork adNetwork) {
        AATKitAdNetwork aatKitAdNetwork;
        switch (adNetwork) {
            case ADCOLONY:
                aatKitAdNetwork = AATKitAdNetwork.ADCOLONY;
                break;
            case ADMOB:
                aatKitAdNetwork = AATKitAdNetwork.ADMOB;
                break;
            case EMPTY:
                aatKitAdNetwork = AATKitAdNetwork.EMPTY;
                break;
            case INMOBI:
                aatKitAdNetwork = AATKitAdNetwork.INMOBI;
                break;
            case SMARTAD:
                aatKitAdNetwork = AATKitAdNetwork.SMARTAD;
                break;
            case SMARTADSERVERDIRECT:
                aatKitAdNetwork = AATKitAdNetwork.SMARTADSERVERDIRECT;
                break;
            case ADX:
                aatKitAdNetwork = AATKitAdNetwork.ADX;
                break;
            case DFP:
                aatKitAdNetwork = AATKitAdNetwork.DFP;
                break;
            case SMAATO:
                aatKitAdNetwork = AATKitAdNetwork.SMAATO;
                break;
            case FACEBOOK:
                aatKitAdNetwork = AATKitAdNetwork.FACEBOOK;
                break;
            case UNITYADS:
                aatKitAdNetwork = AATKitAdNetwork.UNITYADS;
                break;
            case APPLOVIN:
                aatKitAdNetwork = AATKitAdNetwork.APPLOVIN;
                break;
            case APPNEXUS:
                aatKitAdNetwork = AATKitAdNetwork.APPNEXUS;
                break;
            case OGURY:
                aatKitAdNetwork = AATKitAdNetwork.OGURY;
                break;
            case SPOTX:
                aatKitAdNetwork = AATKitAdNetwork.SPOTX;
                break;
            case GENERICVAST:
                aatKitAdNetwork = AATKitAdNetwork.GENERICVAST;
                break;
            case RUBICON:
                aatKitAdNetwork = AATKitAdNetwork.RUBICON;
                break;
            case AMAZONHB:
                aatKitAdNetwork = AATKitAdNetwork.AMAZONHB;
                break;
            case TEADS:
                aatKitAdNetwork = AATKitAdNetwork.TEADS;
                break;
            case CRITEOSDK:
                aatKitAdNetwork = AATKitAdNetwork.CRITEOSDK;
                break;
            case HUAWEI:
                aatKitAdNetwork = AATKitAdNetwork.HUAWEI;
                break;
            case PUBNATIVE:
                aatKitAdNetwork = AATKitAdNetwork.PUBNATIVE;
                break;
            case BLUESTACK:
                aatKitAdNetwork = AATKitAdNetwork.BLUESTACK;
                break;
            case FEEDAD:
                aatKitAdNetwork = AATKitAdNetwork.FEEDAD;
                break;
            case YOC:
                aatKitAdNetwork = AATKitAdNetwork.YOC;
                break;
            case DFPDIRECT:
                aatKitAdNetwork = AATKitAdNetwork.DFPDIRECT;
                break;
            case APPLOVINMAX:
                aatKitAdNetwork = AATKitAdNetwork.APPLOVINMAX;
                break;
            case VUNGLE:
                aatKitAdNetwork = AATKitAdNetwork.VUNGLE;
                break;
            default:
                aatKitAdNetwork = null;
                log("This network does not exist or it's not supported!");
                break;
        }
        return aatKitAdNetwork;
    }

    // Runs on the calling thread with no init guard. It applies only when the name is mapped.
    public void aatkitSetTargetingInfo(String placementName, HashMap<String, List<String>> targetingInfo) {
        log("aatkitSetTargetingInfo: " + placementName);
        if (placementsMap.containsKey(placementName) && placementsMap.get(placementName) != null) {
            AATKit.setTargetingInfo(placementsMap.get(placementName) , targetingInfo);
        }
    }

    // Global targeting, passed straight to the SDK on the calling thread.
    public void aatkitSetTargetingInfo(HashMap<String, List<String>> targetingInfo) {
        log("aatkitSetTargetingInfo");
        AATKit.setTargetingInfo(targetingInfo);
    }

    // Sets the global content URL on the UI thread after the usual guards.
    public void aatkitSetContentTargetingUrl(final String url) {
        log("aatkitSetContentTargetingUrl");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKit.setContentTargetingUrl(url);
            }
        });
    }

    // Logs unknown names instead of failing. A mapped name with a null id is ignored.
    public void aatkitSetContentTargetingUrl(final String placementName, final String url) {
        log("aatkitSetContentTargetingUrl");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (placementsMap.containsKey(placementName)) {
                    if (placementsMap.get(placementName) != null) {
                        AATKit.setContentTargetingUrl(placementsMap.get(placementName), url);
                    }
                } else {
                    log("Cannot call setContentTargetingUrl. Placement " + placementName + " doesn't exist.");
                }
            }
        });
    }

    // Runs on the calling thread. Unknown names and unsupported gravity codes are dropped before
    // the SDK is called.
    public void aatkitSetPlacementContentGravity(String placementName, int gravity){
        log("aatkitSetPlacementContentGravity: " + placementName + " gravity: " + gravity);
        if (!placementsMap.containsKey(placementName)) return;

        int convertedGravity = getGravityFor(gravity);

        if (convertedGravity == -1) return;

        if (placementsMap.get(placementName) != null) {
            AATKit.setPlacementContentGravity(placementsMap.get(placementName), convertedGravity);
        }
    }

    // Maps 0 to TOP, 1 to BOTTOM and 2 to CENTER. Any other code returns -1, which no Gravity
    // constant used here equals, and the caller treats it as "skip".
    private int getGravityFor(int gravity) {
        int convertedGravity;
        switch (gravity) {
            case 0:
                convertedGravity = Gravity.TOP;
                break;
            case 1:
                convertedGravity = Gravity.BOTTOM;
                break;
            case 2:
                convertedGravity = Gravity.CENTER;
                break;
            default:
                log("Unsupported gravity value: " + gravity);
                convertedGravity = -1;
                break;
        }
        return convertedGravity;
    }

    // --------------------------------------------------------------------------------------
    // DISPATCHING AATKIT EVENTS TO UNITY
    // --------------------------------------------------------------------------------------

    @Override
    public void aatkitUnknownBundleId() {
        // Only logged, and only with debug logging on. Unity gets no event.
        log("Your application's bundle ID was not recognized by the AddApptr server.");
    }

    @Override
    public NonIABConsent getConsentForNetwork(AdNetwork adNetwork) {
        // Any network not in the last obtained list is reported as WITHHELD, including when no
        // list was ever configured.
        if (vendorConsentObtainedNetworks.contains(adNetwork))
            return NonIABConsent.OBTAINED;
        return NonIABConsent.WITHHELD;
    }

    @Override
    public NonIABConsent getConsentForAddapptr() {
        // Returns the value from the last vendor-consent configuration, or UNKNOWN.
        return consentForAddapptr;
    }

    @Override
    public void aatkitHaveAd(int placementId) {
        // Id-based callbacks reach Unity with the placement name as message, or "" if the id is no
        // longer mapped.
        log("EventHaveAd: " + getPlacementNameById(placementId));
        aatkitEvent("OnHaveAd", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerPlacementLayout) {
        // Each delivery replaces the previous layout for the placement: the old one is destroyed
        // and the new one stored. It is added to the content view with the remembered params, or
        // bottom-centre by default.
        log("EventHaveAdForPlacementWithBannerView: placement=" + getPlacementNameById(placementId) +
                " bannerPlacementLayout " + bannerPlacementLayout.toString());

        BannerPlacementLayout bannerView = loadedMultiSizeBanners.get(placementId);
        if (bannerView != null) {
            bannerView.destroy();
        }
        loadedMultiSizeBanners.put(placementId, bannerPlacementLayout);
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = multiSizeLayoutParams.get(placementId);
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            multiSizeLayoutParams.put(placementId, layoutParams);
        }
        rootView.addView(bannerPlacementLayout, layoutParams);
        aatkitEvent("OnHaveAdOnMultiSizeBanner", getPlacementNameById(placementId));
    }

    // Returns the popup's content only when it is a BannerPlacementLayout, otherwise null.
    private BannerPlacementLayout getBannerPlacementLayout(PopupWindow popupWindow) {
        View container = popupWindow.getContentView();
        if (container instanceof BannerPlacementLayout) {
            return (BannerPlacementLayout) container;
        }
        return null;
    }

    @Override
    public void aatkitHaveVASTAd(int placementId, VASTAdData vastAdData) { }

    @Override
    public void aatkitNoAd(int placementId) {
        // Reports that no ad could be loaded for the placement. The message is the name from
        // placementsMap.
        log("EventNoAds: " + getPlacementNameById(placementId));
        aatkitEvent("OnNoAd", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitPauseForAd(int placementId) {
        // Sent when an ad takes over the screen. The matching OnResumeAfterAd follows when control
        // returns.
        log("EventPauseForAd: " + getPlacementNameById(placementId));
        aatkitEvent("OnPauseForAd", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitResumeAfterAd(int placementId) {
        log("EventResumeAfterAd: " + getPlacementNameById(placementId));
        aatkitEvent("OnResumeAfterAd", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitShowingEmpty(int placementId) {
        // Forwarded as OnShowingEmpty with the placement name as message.
        log("EventShowingEmpty: " + getPlacementNameById(placementId));
        aatkitEvent("OnShowingEmpty", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitUserEarnedIncentive(int placementId, AATKitReward aatKitReward) {
        // Sends the reward as JSON. Example:
        // {"Reward":{"Name":"coins","Value":"10"},"PlacementName":"reward"}. Reward is left out
        // when the SDK passes null.
        log("EventUserEarnedIncentive: " + getPlacementNameById(placementId) + " aatKitReward: " + aatKitReward);
        JSONObject incentiveDataJson = createIncentiveDataJson(placementId, aatKitReward);
        log("EventUserEarnedIncentive incentiveDataJson: " + incentiveDataJson.toString());
        aatkitEvent("OnUserEarnedIncentive", incentiveDataJson.toString());
    }

    private JSONObject createIncentiveDataJson(int placementId, AATKitReward aatKitReward) {
        // A JSON error is logged and the partly filled object is still returned, so the event is
        // always sent.
        JSONObject jsonData = new JSONObject();
        try {
            if (aatKitReward != null) {
                JSONObject rewardJson = new JSONObject();
                rewardJson.put("Name", aatKitReward.getName());
                rewardJson.put("Value", aatKitReward.getValue());
                jsonData.put("Reward", rewardJson);
            }
            jsonData.put("PlacementName", getPlacementNameById(placementId));
        } catch (JSONException e) {
            log("EventUserEarnedIncentive error: " + e.getMessage());
        }
        return jsonData;
    }

    @Override
    public void aatkitObtainedAdRules(boolean fromTheServer) {
        log("EventObtainedAdRules: " + fromTheServer);
        // The boolean is sent as the text "true" or "false" because Unity messages carry only one
        // string.
        aatkitEvent("ObtainedAdRules", fromTheServer ? "true" : "false");
    }

    // Every event path ends here. The message is a placement name, a status word or a JSON string,
    // depending on the event.
    private void aatkitEvent(String methodName, String message) {
        // Delivers to the GameObject named at init, calling the method named by methodName with
        // a single string argument.
        UnityPlayer.UnitySendMessage(aatkitObject, methodName, message);
    }

    // --------------------------------------------------------------------------------------
    // ENUMS
    // --------------------------------------------------------------------------------------

    private enum AATKitAdNetwork {
        /**
         * Unity sends networks as positions in this enum and receives the index field back.
         * Indexes match declaration order, so values()[i] and index agree; reordering constants
         * would break both directions.
         */
        ADCOLONY(0),
        ADMOB(1),
        ADX(2),
        AMAZONHB(3),
        APPLOVIN(4),
        APPLOVINMAX(5),
        APPNEXUS(6),
        BLUESTACK(7),
        CRITEOSDK(8),
        DFP(9),
        DFPDIRECT(10),
        EMPTY(11),
        FACEBOOK(12),
        FEEDAD(13),
        GENERICVAST(14),
        HUAWEI(15),
        INMOBI(16),
        OGURY(17),
        PUBNATIVE(18),
        RUBICON(19),
        SMAATO(20),
        SMARTAD(21),
        SMARTADSERVERDIRECT(22),
        SPOTX(23),
        TEADS(24),
        UNITYADS(25),
        YOC(26),
        VUNGLE(27),
        UNKNOWN(28),;

        /**
         * The number written into event JSON as "AdNetwork". It equals the constant's position in
         * values().
         */
        private int index;

        AATKitAdNetwork(int index){
            this.index = index;
        }
    }
}
