package com.taltator.addapptr;

/**
 * A loaded native ad as an app holds it.
 */
public interface AATKitNativeAd {
}
