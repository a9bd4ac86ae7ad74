// Stand-in for the AppNexus (Xandr) Mobile SDK: tracking of a native ad's view; a click on the view is reported as a click.
package com.appnexus.opensdk;

import android.view.View;

public class NativeAdSDK {
    public static void registerTracking(NativeAdResponse response, View view, NativeAdEventListener listener) {
        view.setOnClickListener(v -> listener.onAdWasClicked());
    }

    public static void unRegisterTracking(View view) {
        view.setOnClickListener(null);
    }
}
