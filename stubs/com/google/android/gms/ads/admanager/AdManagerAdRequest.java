// Stand-in for Google Ad Manager's AdManagerAdRequest: an AdRequest that also carries custom targeting.
package com.google.android.gms.ads.admanager;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManagerAdRequest extends AdRequest {
    private final Map<String, List<String>> customTargeting = new HashMap<>();

    public static class Builder {
        private final AdManagerAdRequest request = new AdManagerAdRequest();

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

        public Builder addCustomTargeting(String key, String value) {
            List<String> values = request.customTargeting.get(key);
            if (values == null) request.customTargeting.put(key, values = new ArrayList<>());
            values.add(value);
            return this;
        }

        public Builder setContentUrl(String url) {
            request.contentUrl = url;
            return this;
        }

        public AdManagerAdRequest build() {
            return request;
        }
    }
}
