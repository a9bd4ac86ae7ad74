// Stand-in for the FeedAd SDK: the view that plays a placement's ad; a click on it opens the ad.
package com.feedad.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class FeedAdView extends FrameLayout {
    private Drawable shutterDrawable;
    private boolean showLoadingIndicator = true;

    public FeedAdView(Context context, String placementId) {
        super(context);
        setOnClickListener(v -> FeedAd.opened(placementId));
    }

    public void setShowLoadingIndicator(boolean show) { showLoadingIndicator = show; }

    public Drawable getShutterDrawable() { return shutterDrawable; }

    public void setShutterDrawable(Drawable drawable) {
        shutterDrawable = drawable;
        setBackground(drawable);
    }
}
