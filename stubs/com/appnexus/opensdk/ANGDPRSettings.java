// Stand-in for the AppNexus (Xandr) Mobile SDK: GDPR settings.
package com.appnexus.opensdk;

import android.content.Context;

public class ANGDPRSettings {
    private static Boolean consentRequired;

    public static void setConsentRequired(Context context, boolean required) { consentRequired = required; }
}
