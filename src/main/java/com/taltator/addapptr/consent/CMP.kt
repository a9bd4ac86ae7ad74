package com.taltator.addapptr.consent

/**
 * A consent management platform that a [com.taltator.addapptr.ManagedConsent] drives.
 */
interface CMP
