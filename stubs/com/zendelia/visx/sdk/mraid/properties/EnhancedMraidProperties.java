// Stand-in for the VIS.X SDK (YOC): MRAID properties of a resized ad.
package com.zendelia.visx.sdk.mraid.properties;

public class EnhancedMraidProperties {
    public enum CloseButtonPosition { TOP_LEFT, TOP_RIGHT, CENTER, BOTTOM_LEFT, BOTTOM_RIGHT, TOP_CENTER, BOTTOM_CENTER }
}
