/*
 * Writes SDK messages to logcat under one tag, each prefixed with its source's class name. The
 * write methods don't check the level themselves; callers ask isLoggable before calling them, as
 * the other classes here do.
 */
package com.taltator.addapptr.internal.module;

import android.util.Log;

/**
 * The SDK's log: every line goes to logcat under the tag "AATKit", prefixed with the simple name of its source.
 */
public final class Logger {
    private static final String TAG = "AATKit";

    private Logger() {
    }

    public static boolean isLoggable(int level) {
        return Log.isLoggable(TAG, level);
    }

    public static void v(Object source, String message) {
        Log.v(TAG, prefix(source) + message);
    }

    public static void d(Object source, String message) {
        Log.d(TAG, prefix(source) + message);
    }

    public static void i(Object source, String message) {
        Log.i(TAG, prefix(source) + message);
    }

    public static void w(Object source, String message) {
        Log.w(TAG, prefix(source) + message);
    }

    public static void w(Object source, String message, Throwable t) {
        Log.w(TAG, prefix(source) + message, t);
    }

    public static void e(Object source, String message) {
        Log.e(TAG, prefix(source) + message);
    }

    public static void e(Object source, String message, Throwable t) {
        Log.e(TAG, prefix(source) + message, t);
    }

    private static String prefix(Object source) {
        // The source may be a Class or any object: a GetRequest instance gives "[GetRequest] ". A
        // null source throws, and an anonymous class yields "[] ".
        Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
        return "[" + type.getSimpleName() + "] ";
    }
}
