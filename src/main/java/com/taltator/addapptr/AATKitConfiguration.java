/*
 * A mutable holder of start-up settings: the application is fixed at construction, and every other
 * value is set through a setter and read by the controller at init and later, when it downloads
 * rules or sends reports. It inherits the runtime settings (consent, consent required,
 * geolocation) that reconfigure copies over later. Defaults cache the rules, report under the
 * alternative bundle id when one is set, and enable the shake-to-debug screen.
 */
package com.taltator.addapptr;

import android.app.Application;

/**
 * Everything AATKit.init needs: the application, the delegate, where the rules come from, and the
 * runtime settings (consent, geolocation) it inherits.
 */
public class AATKitConfiguration extends AATKitRuntimeConfiguration {

    /**
     * Sent by its enum name as the platform parameter of each rules request.
     */
    public enum Platform {
        ANDROID, HUAWEI
    }

    /**
     * Hears of each report of counts the SDK sent to the server.
     */
    public interface ReportsDelegate {
        /**
         * Receives the whole report text, its leading bundleId line included, and only after a
         * successful post.
         */
        void onReportsSent(String report);
    }

    private final Application application;
    private AATKit.Delegate delegate;
    /**
     * Null or empty means the package name is used, for rules and, unless turned off, for reports.
     */
    private String alternativeBundleId;
    /**
     * When non-empty, applied at init instead of the cached rules; the server download still
     * follows unless rules are skipped.
     */
    private String initialRules;
    private boolean shouldCacheRules = true;
    /**
     * When false, reports carry the package name even if an alternative id is set.
     */
    private boolean shouldReportUsingAlternativeBundleId = true;
    private boolean useDebugShake = true;
    /**
     * Copied once into the controller when it is built; only values above zero are sent as a test
     * account.
     */
    private int testModeAccountId;
    /**
     * True stops the server download, so only the initial or cached rules ever apply.
     */
    private boolean shouldSkipRules;
    private Platform platform = Platform.ANDROID;
    private ReportsDelegate reportsDelegate;

    public AATKitConfiguration(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public AATKit.Delegate getDelegate() {
        return delegate;
    }

    public void setDelegate(AATKit.Delegate delegate) {
        this.delegate = delegate;
    }

    public String getAlternativeBundleId() {
        return alternativeBundleId;
    }

    public void setAlternativeBundleId(String alternativeBundleId) {
        this.alternativeBundleId = alternativeBundleId;
    }

    public String getInitialRules() {
        return initialRules;
    }

    public void setInitialRules(String initialRules) {
        this.initialRules = initialRules;
    }

    public boolean isShouldCacheRules() {
        return shouldCacheRules;
    }

    public void setShouldCacheRules(boolean shouldCacheRules) {
        this.shouldCacheRules = shouldCacheRules;
    }

    public boolean isShouldReportUsingAlternativeBundleId() {
        return shouldReportUsingAlternativeBundleId;
    }

    public void setShouldReportUsingAlternativeBundleId(boolean shouldReportUsingAlternativeBundleId) {
        this.shouldReportUsingAlternativeBundleId = shouldReportUsingAlternativeBundleId;
    }

    public boolean isUseDebugShake() {
        return useDebugShake;
    }

    public void setUseDebugShake(boolean useDebugShake) {
        this.useDebugShake = useDebugShake;
    }

    public int getTestModeAccountId() {
        return testModeAccountId;
    }

    public void setTestModeAccountId(int testModeAccountId) {
        this.testModeAccountId = testModeAccountId;
    }

    public boolean isShouldSkipRules() {
        return shouldSkipRules;
    }

    public void setShouldSkipRules(boolean shouldSkipRules) {
        this.shouldSkipRules = shouldSkipRules;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public ReportsDelegate getReportsDelegate() {
        return reportsDelegate;
    }

    public void setReportsDelegate(ReportsDelegate reportsDelegate) {
        this.reportsDelegate = reportsDelegate;
    }
}
