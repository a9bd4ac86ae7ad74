// Stand-in for AppLovin's AppLovinAdView: a plain banner view of the size asked, loaded on the main thread without network
// traffic (an empty zone id fails); a click on it reports the click.
package com.applovin.adview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize size;
    private final String zoneId;
    private AppLovinAdLoadListener adLoadListener;
    private AppLovinAdClickListener adClickListener;
    private AppLovinAd ad;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        this(sdk, size, null, context);
    }

    /**
     * The sdk argument is ignored here, while AppLovin's view loads its ads through that SDK
     * instance.
     */
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.size = size;
        this.zoneId = zoneId;
        setOnClickListener(v -> {
            if (ad != null && adClickListener != null) adClickListener.adClicked(ad);
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        adLoadListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        adClickListener = listener;
    }

    public void loadNextAd() {
        AppLovinAdService.deliver(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd loaded) {
                // With no load listener set, this stub drops the loaded ad and leaves the view
                // unsized, while AppLovin's view still renders what it loaded.
                if (adLoadListener == null) return;
                float density = getResources().getDisplayMetrics().density;
                setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.getWidth() * density),
                        Math.round(size.getHeight() * density)));
                ad = loaded;
                adLoadListener.adReceived(loaded);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (adLoadListener != null) adLoadListener.failedToReceiveAd(errorCode);
            }
        });
    }

    public void destroy() {
        adLoadListener = null;
        adClickListener = null;
        ad = null;
    }
}
