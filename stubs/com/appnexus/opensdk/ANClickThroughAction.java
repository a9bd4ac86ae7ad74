// Stand-in for the AppNexus (Xandr) Mobile SDK: what a click opens.
package com.appnexus.opensdk;

public enum ANClickThroughAction { OPEN_DEVICE_BROWSER }
