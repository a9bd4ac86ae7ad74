// Stand-in for Huawei Ads' NativeAdConfiguration (no options here).
package com.huawei.hms.ads.nativead;

public class NativeAdConfiguration {
    private NativeAdConfiguration() {
    }

    public static class Builder {
        public NativeAdConfiguration build() {
            return new NativeAdConfiguration();
        }
    }
}
