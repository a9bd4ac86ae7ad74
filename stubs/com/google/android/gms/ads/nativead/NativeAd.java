// Stand-in for Google Mobile Ads' native ad: plain text assets, no images; a click on its NativeAdView reports opened.
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public class NativeAd {
    private final AdListener adListener;

    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Every ad gives these fixed texts and no icon, images or rating, unlike real ads, which carry
     * served assets.
     */
    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "Ad text";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "Advertiser";
    }

    public Image getIcon() {
        return null;
    }

    public List<Image> getImages() {
        return Collections.emptyList();
    }

    public Double getStarRating() {
        return null;
    }

    public void destroy() {
    }

    void performClick() {
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }

    public abstract static class Image {
        public abstract Uri getUri();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
