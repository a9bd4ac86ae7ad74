// Stand-in for Huawei Ads' HwAds: SDK start and the global request options and video mute, kept in memory.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    private static RequestOptions requestOptions = new RequestOptions(null, null);
    private static boolean videoMuted;

    public static void init(Context context) {
    }

    public static void setVideoMuted(boolean muted) {
        videoMuted = muted;
    }

    public static RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public static void setRequestOptions(RequestOptions options) {
        requestOptions = options;
    }
}
