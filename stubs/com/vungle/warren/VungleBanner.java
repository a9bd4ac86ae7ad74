// Stand-in for Vungle's VungleBanner: a plain view of the banner size (made in the application's context, as the SDK keeps
// it); a click on it reports the click.
package com.vungle.warren;

import android.app.ActivityThread;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VungleBanner extends FrameLayout {
    private PlayAdCallback callback;

    VungleBanner(String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        super(ActivityThread.currentApplication());
        this.callback = callback;
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.getWidth() * density),
                Math.round(size.getHeight() * density)));
        setOnClickListener(v -> {
            if (this.callback != null) this.callback.onAdClick(placementId);
        });
    }

    public void destroyAd() {
        callback = null;
    }
}
