// Stand-in for the Smart AdServer (Equativ) SDK: a banner view, a plain 320x50 view. A load of a valid placement or a bid succeeds
// on the main thread; an invalid placement fails. No network traffic.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBannerView extends FrameLayout {
    private BannerListener listener;
    private boolean loaded;

    public SASBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) listener.onBannerAdClicked(this);
        });
    }

    public void setBannerListener(BannerListener listener) { this.listener = listener; }

    public void loadAd(SASAdPlacement placement) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            String reason = placement.invalidReason();
            if (reason != null) {
                listener.onBannerAdFailedToLoad(this, new Exception(reason));
                return;
            }
            // Every load gives 320x50 here, whatever the placement, unlike the SDK, which reports
            // the served creative's sizes.
            SASAdElement element = new SASAdElement(320, 50);
            float density = getResources().getDisplayMetrics().density;
            setMinimumWidth((int) (element.getPortraitWidth() * density));
            setMinimumHeight((int) (element.getPortraitHeight() * density));
            loaded = true;
            listener.onBannerAdLoaded(this, element);
        });
    }

    public void loadAd(SASBiddingAdResponse response) { loadAd(response.getAdPlacement()); }

    public void onDestroy() {
        loaded = false;
        listener = null;
    }

    /**
     * Of these, this stub only ever calls loaded, failed to load and clicked.
     */
    public interface BannerListener {
        void onBannerAdLoaded(SASBannerView bannerView, SASAdElement adElement);

        void onBannerAdFailedToLoad(SASBannerView bannerView, Exception e);

        void onBannerAdClicked(SASBannerView bannerView);

        void onBannerAdExpanded(SASBannerView bannerView);

        void onBannerAdCollapsed(SASBannerView bannerView);

        void onBannerAdResized(SASBannerView bannerView);

        void onBannerAdClosed(SASBannerView bannerView);

        void onBannerAdVideoEvent(SASBannerView bannerView, int videoEvent);
    }
}
