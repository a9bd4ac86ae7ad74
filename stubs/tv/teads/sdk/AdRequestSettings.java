// Stand-in for the Teads SDK: request settings.
package tv.teads.sdk;

public class AdRequestSettings {
    private AdRequestSettings() {}

    public static class Builder {
        public AdRequestSettings build() { return new AdRequestSettings(); }
    }
}
