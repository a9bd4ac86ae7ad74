// Stand-in for the Smaato SDK: a failed interstitial request.
package com.smaato.sdk.interstitial;

public class InterstitialRequestError {
    private final InterstitialError error;

    InterstitialRequestError(InterstitialError error) { this.error = error; }

    public InterstitialError getInterstitialError() { return error; }
}
