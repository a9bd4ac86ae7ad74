package com.taltator.addapptr;

/**
 * Decides, per network, whether a banner request hands its targeting information on.
 */
public interface BannerRequestDelegate {
    boolean shouldUseTargeting(BannerRequest request, AdNetwork network);
}
