// Stand-in for the VIS.X SDK (YOC): MRAID properties of a resized ad.
package com.zendelia.visx.sdk.mraid.properties;

public class EnhancedMraidProperties {
    public enum CloseButtonPosition { }
}
