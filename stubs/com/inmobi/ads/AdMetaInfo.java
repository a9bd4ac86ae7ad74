// Stand-in for InMobi's AdMetaInfo: what a loaded ad tells about itself (nothing here).
package com.inmobi.ads;

public class AdMetaInfo {
}
