// Stand-in for the Smaato SDK: a banner view, a plain view of the asked size. A load with an ad space id succeeds
// on the main thread; an empty one fails. No network traffic.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.smaato.sdk.banner.ad.BannerAdSize;

public class BannerView extends FrameLayout {
    private EventListener eventListener;
    private boolean loaded;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && eventListener != null) eventListener.onAdClicked(this);
        });
    }

    public void setEventListener(EventListener listener) { eventListener = listener; }

    public void loadAd(String adSpaceId, BannerAdSize size) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventListener == null) return;
            if (adSpaceId == null || adSpaceId.isEmpty()) {
                eventListener.onAdFailedToLoad(this, BannerError.INVALID_REQUEST);
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            setMinimumWidth((int) (size.width * density));
            setMinimumHeight((int) (size.height * density));
            loaded = true;
            eventListener.onAdLoaded(this);
        });
    }

    public void destroy() {
        loaded = false;
        eventListener = null;
    }

    public interface EventListener {
        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError bannerError);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);

        void onAdTTLExpired(BannerView bannerView);
    }
}
