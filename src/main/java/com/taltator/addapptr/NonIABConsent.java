package com.taltator.addapptr;

/**
 * Consent of the user for a network or for the SDK, outside of the IAB framework.
 */
public enum NonIABConsent {
    OBTAINED,
    WITHHELD,
    UNKNOWN
}
