// Stand-in for AppLovin's AppLovinAdDisplayListener (only passed as null).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
}
