// Stand-in for the PubNative HyBid SDK: the user's consent as the SDK keeps it.
package net.pubnative.lite.sdk;

public class UserDataManager {
    private Boolean consent;

    UserDataManager() {}

    public void grantConsent() { consent = true; }

    public void denyConsent() { consent = false; }
}
