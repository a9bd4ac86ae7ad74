package com.taltator.addapptr;

/**
 * A banner placement that loads one banner per request.
 */
public interface BannerPlacement {
    void requestAd(BannerRequest request, BannerRequestCompletionListener completionListener);

    void cancel(BannerRequest request);

    void countAdSpace();
}
