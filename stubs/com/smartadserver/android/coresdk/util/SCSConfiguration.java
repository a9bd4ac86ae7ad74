// Stand-in for the Smart AdServer (Equativ) SDK: the core configuration's error type.
package com.smartadserver.android.coresdk.util;

public class SCSConfiguration {
    public static class ConfigurationException extends Exception {
        public ConfigurationException(String message) { super(message); }
    }
}
