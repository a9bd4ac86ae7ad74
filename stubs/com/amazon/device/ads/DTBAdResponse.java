// Stand-in for Amazon Publisher Services' DTBAdResponse: the bid for one slot size.
package com.amazon.device.ads;

public class DTBAdResponse {
    final DTBAdSize size;

    DTBAdResponse(DTBAdSize size) {
        this.size = size;
    }
}
