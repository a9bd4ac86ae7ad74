// Stand-in for Prebid Mobile's Host: which Prebid server to ask; CUSTOM takes its URL.
package org.prebid.mobile;

public enum Host {
    APPNEXUS,
    RUBICON,
    CUSTOM;

    private String hostUrl;

    public void setHostUrl(String url) {
        hostUrl = url;
    }
}
