// Stand-in for Huawei Ads' BannerView: a plain banner view of the asked size; a click on it reports the click.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.Loads;

public class BannerView extends FrameLayout {
    private String adId;
    private BannerAdSize bannerAdSize = BannerAdSize.BANNER_SIZE_320_50;
    private AdListener adListener;
    private boolean loaded;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && adListener != null) adListener.onAdClicked();
        });
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public BannerAdSize getBannerAdSize() {
        return bannerAdSize;
    }

    public void setBannerAdSize(BannerAdSize size) {
        bannerAdSize = size;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Without a listener this stub marks nothing loaded and sizes nothing, while the Huawei SDK
     * loads the banner whether or not a listener is set.
     */
    public void loadAd(AdParam param) {
        Loads.deliver(adId, () -> {
            if (adListener == null) return;
            float density = getResources().getDisplayMetrics().density;
            setLayoutParams(new ViewGroup.LayoutParams(Math.round(bannerAdSize.getWidth() * density),
                    Math.round(bannerAdSize.getHeight() * density)));
            loaded = true;
            adListener.onAdLoaded();
        }, code -> {
            if (adListener != null) adListener.onAdFailed(code);
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
