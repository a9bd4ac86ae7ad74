// Stand-in for Huawei Ads' AdParam: the parameters of one request (none here).
package com.huawei.hms.ads;

public class AdParam {
    private AdParam() {
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
