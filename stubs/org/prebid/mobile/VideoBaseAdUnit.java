// Stand-in for Prebid Mobile's VideoBaseAdUnit: an ad unit with video parameters.
package org.prebid.mobile;

import java.util.List;

/**
 * Parameters stay null until set, and fetchDemand ignores them, checking only the config id.
 */
public abstract class VideoBaseAdUnit extends AdUnit {
    private Parameters parameters;

    VideoBaseAdUnit(String configId) {
        super(configId);
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public static class Parameters {
        private List<String> mimes;
        private List<Signals.PlaybackMethod> playbackMethod;
        private List<Signals.Protocols> protocols;

        public List<String> getMimes() {
            return mimes;
        }

        public void setMimes(List<String> mimes) {
            this.mimes = mimes;
        }

        public List<Signals.PlaybackMethod> getPlaybackMethod() {
            return playbackMethod;
        }

        public void setPlaybackMethod(List<Signals.PlaybackMethod> playbackMethod) {
            this.playbackMethod = playbackMethod;
        }

        public List<Signals.Protocols> getProtocols() {
            return protocols;
        }

        public void setProtocols(List<Signals.Protocols> protocols) {
            this.protocols = protocols;
        }
    }
}
