// Stand-in for Unity Ads' BannerView: a plain banner view of the asked size, loaded on the main thread without network traffic
// (an empty placement id fails); a click on it reports the click.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private final String placementId;
    private final UnityBannerSize size;
    private IListener listener;
    private boolean loaded;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
        setOnClickListener(v -> {
            if (loaded && listener != null) listener.onBannerClick(this);
        });
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (placementId == null || placementId.isEmpty()) {
                listener.onBannerFailedToLoad(this, new BannerErrorInfo("Invalid placement id"));
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.getWidth() * density),
                    Math.round(size.getHeight() * density)));
            loaded = true;
            listener.onBannerLoaded(this);
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    /**
     * This stub never calls onBannerLeftApplication; Unity Ads reports it when a click takes the
     * user out of the app.
     */
    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }
}
