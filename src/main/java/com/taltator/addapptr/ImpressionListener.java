package com.taltator.addapptr;

/**
 * Hears of each impression a placement counts.
 */
public interface ImpressionListener {
    void didCountImpression(AATKitImpression impression);
}
