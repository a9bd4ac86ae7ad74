// Stand-in for Huawei Ads' AdListener.
package com.huawei.hms.ads;

public class AdListener {
    /** Huawei's error code for an invalid request. */
    public static final int ERROR_INVALID_REQUEST = 1;

    public void onAdLoaded() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }
}
