/*
 * Passes every consent question straight to the delegate given at construction: per-network
 * answers through `getConsentForNetwork`, and the SDK's own answer through
 * `getConsentForAddapptr`. Nothing is cached, so each call sees the delegate's current answer.
 */
package com.taltator.addapptr;

import com.taltator.addapptr.internal.ConsentImplementation;

/**
 * Consent the app answers per network, and for the SDK itself, through its delegate.
 */
public class VendorConsent extends ConsentImplementation {

    public interface VendorConsentDelegate {
        NonIABConsent getConsentForNetwork(AdNetwork network);

        NonIABConsent getConsentForAddapptr();
    }

    private final VendorConsentDelegate delegate;

    public VendorConsent(VendorConsentDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public NonIABConsent getConsentForNetwork(AdNetwork network) {
        return delegate.getConsentForNetwork(network);
    }

    public NonIABConsent getConsentForAddapptr() {
        return delegate.getConsentForAddapptr();
    }
}
