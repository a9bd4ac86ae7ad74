package com.taltator.addapptr;

import com.taltator.addapptr.internal.ConsentImplementation;

/**
 * One consent answer, given by the app, for every network and for the SDK.
 */
public class SimpleConsent extends ConsentImplementation {
    private final NonIABConsent nonIABConsent;

    public SimpleConsent(NonIABConsent nonIABConsent) {
        this.nonIABConsent = nonIABConsent;
    }

    public NonIABConsent getNonIABConsent() {
        return nonIABConsent;
    }

    @Override
    public NonIABConsent getConsentForNetwork(AdNetwork network) {
        return nonIABConsent;
    }

    @Override
    public String toString() {
        return "SimpleConsent{nonIABConsent=" + nonIABConsent + "}";
    }
}
