// Stand-in for AppLovin's AppLovinSdkSettings.
package com.applovin.sdk;

import android.content.Context;

/**
 * Only a mute flag, default false.
 */
public class AppLovinSdkSettings {
    private boolean muted;

    public AppLovinSdkSettings(Context context) {
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
