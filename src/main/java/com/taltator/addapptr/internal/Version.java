package com.taltator.addapptr.internal;

/**
 * The SDK's version; a plugin that wraps the SDK appends its own (PluginVersioningTool).
 */
public final class Version {
    public static String NAME = "2.24.3";
    public static String FULL_NAME = "2.24.3-android";

    private Version() {
    }
}
