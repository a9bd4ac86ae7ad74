// Stand-in for the AppNexus (Xandr) Mobile SDK: the result of a native ad request.
package com.appnexus.opensdk;

public interface NativeAdRequestListener {
    void onAdLoaded(NativeAdResponse response);

    void onAdFailed(ResultCode code, ANAdResponseInfo responseInfo);
}
