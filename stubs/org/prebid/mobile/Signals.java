// Stand-in for Prebid Mobile's Signals: the video playback methods and protocols an ad unit accepts.
package org.prebid.mobile;

public final class Signals {
    private Signals() {
    }

    public enum PlaybackMethod {
        AutoPlaySoundOn,
        AutoPlaySoundOff
    }

    public enum Protocols {
        VAST_2_0,
        VAST_3_0
    }
}
