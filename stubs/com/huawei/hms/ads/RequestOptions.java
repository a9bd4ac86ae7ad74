// Stand-in for Huawei Ads' RequestOptions: consent string and the non-personalised-ads flag.
package com.huawei.hms.ads;

/**
 * Unlike Huawei's RequestOptions, this stub keeps only two settings and has no getters to read
 * them back.
 */
public class RequestOptions {
    private final String consent;
    private final Integer nonPersonalizedAd;

    RequestOptions(String consent, Integer nonPersonalizedAd) {
        this.consent = consent;
        this.nonPersonalizedAd = nonPersonalizedAd;
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.consent = consent;
        builder.nonPersonalizedAd = nonPersonalizedAd;
        return builder;
    }

    public static class Builder {
        private String consent;
        private Integer nonPersonalizedAd;

        public Builder setConsent(String consent) {
            this.consent = consent;
            return this;
        }

        public Builder setNonPersonalizedAd(Integer nonPersonalizedAd) {
            this.nonPersonalizedAd = nonPersonalizedAd;
            return this;
        }

        public RequestOptions build() {
            return new RequestOptions(consent, nonPersonalizedAd);
        }
    }
}
