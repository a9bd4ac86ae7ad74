// Stand-in for the Teads SDK: placement settings.
package tv.teads.sdk;

/**
 * Only records the debug flag, which is off unless enableDebug is called.
 */
public class AdPlacementSettings {
    private final boolean debug;

    private AdPlacementSettings(boolean debug) { this.debug = debug; }

    public static class Builder {
        private boolean debug;

        public Builder enableDebug() {
            debug = true;
            return this;
        }

        public AdPlacementSettings build() { return new AdPlacementSettings(debug); }
    }
}
