// Stand-in for Google Mobile Ads' AdRequest: carries the targeting a request was built with.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    protected final List<String> keywords = new ArrayList<>();
    protected String requestAgent;
    protected String contentUrl;
    protected Location location;
    protected Bundle networkExtras;

    protected AdRequest() {
    }

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder setRequestAgent(String agent) {
            request.requestAgent = agent;
            return this;
        }

        /**
         * The adapter class is ignored and a later call replaces the bundle; the real builder
         * keeps one per adapter class.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            request.networkExtras = extras;
            return this;
        }

        public Builder setLocation(Location location) {
            request.location = location;
            return this;
        }

        public Builder addKeyword(String keyword) {
            request.keywords.add(keyword);
            return this;
        }

        public Builder setContentUrl(String url) {
            request.contentUrl = url;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
