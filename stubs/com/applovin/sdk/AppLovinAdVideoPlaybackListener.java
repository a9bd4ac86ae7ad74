// Stand-in for AppLovin's AppLovinAdVideoPlaybackListener (only passed as null).
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
