// Stand-in for InMobi's InMobiBanner: a plain banner view of the asked size in dp; a click on it reports clicked.
package com.inmobi.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;

public class InMobiBanner extends FrameLayout {
    private final long placementId;
    private BannerAdEventListener listener;
    private String contentUrl;
    private boolean autoRefresh = true;
    private int width = 320;
    private int height = 50;
    private boolean loaded;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(v -> {
            if (loaded && listener != null) listener.onAdClicked(this, new HashMap<>());
        });
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setContentUrl(String url) {
        contentUrl = url;
    }

    /**
     * Only stored here and nothing refreshes, while the InMobi SDK reloads the banner on an
     * interval when this is on.
     */
    public void setEnableAutoRefresh(boolean enabled) {
        autoRefresh = enabled;
    }

    public void setBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void load() {
        Loads.deliver(placementId, () -> {
            if (listener == null) return;
            float density = getResources().getDisplayMetrics().density;
            setLayoutParams(new ViewGroup.LayoutParams(Math.round(width * density), Math.round(height * density)));
            loaded = true;
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
        }, status -> {
            if (listener != null) listener.onAdLoadFailed(this, status);
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
