// Stand-in for the Smaato SDK: SDK configuration.
package com.smaato.sdk.core;

/**
 * Builds a Config whose httpsOnly flag nothing here reads.
 */
public class Config {
    private final boolean httpsOnly;

    private Config(boolean httpsOnly) { this.httpsOnly = httpsOnly; }

    public static ConfigBuilder builder() { return new ConfigBuilder(); }

    public static class ConfigBuilder {
        private boolean httpsOnly;

        public ConfigBuilder setHttpsOnly(boolean httpsOnly) {
            this.httpsOnly = httpsOnly;
            return this;
        }

        public Config build() { return new Config(httpsOnly); }
    }
}
