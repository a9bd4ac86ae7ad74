// Stand-in for Amazon Publisher Services' SDKUtilities: a bid's price point is its size ("320x50"; the stand-in sets no
// price), its bid info names the slot.
package com.amazon.device.ads;

public class SDKUtilities {
    public static String getPricePoint(DTBAdResponse response) {
        return response.size.width + "x" + response.size.height;
    }

    public static String getBidInfo(DTBAdResponse response) {
        return response.size.slotUUID;
    }
}
