// Stand-in for the Ogury SDK: the start configuration with the asset key.
package com.ogury.sdk;

import android.content.Context;

/**
 * Builder hands context and asset key unchanged to the private constructor, unchecked.
 */
public class OguryConfiguration {
    final Context context;
    final String assetKey;

    private OguryConfiguration(Context context, String assetKey) {
        this.context = context;
        this.assetKey = assetKey;
    }

    public static class Builder {
        private final Context context;
        private final String assetKey;

        public Builder(Context context, String assetKey) {
            this.context = context;
            this.assetKey = assetKey;
        }

        public OguryConfiguration build() { return new OguryConfiguration(context, assetKey); }
    }
}
