// Stand-in for Huawei Ads' NativeAd: plain text assets, no icon, no video; a click on its NativeView reports the click.
package com.huawei.hms.ads.nativead;

import android.net.Uri;

import com.huawei.hms.ads.AdListener;

public class NativeAd {
    private AdListener adListener;

    NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * These getters return the same fixed text for every ad, unlike the Huawei SDK, which returns
     * the served ad's assets.
     */
    public String getTitle() {
        return "Ad";
    }

    public String getDescription() {
        return "Ad text";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdSource() {
        return "Advertiser";
    }

    public Image getIcon() {
        return null;
    }

    public VideoOperator getVideoOperator() {
        return new VideoOperator();
    }

    public void destroy() {
        adListener = null;
    }

    void click() {
        if (adListener != null) adListener.onAdClicked();
    }

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Uri getUri();
    }

    public static class VideoOperator {
        public boolean hasVideo() {
            return false;
        }
    }
}
