package com.taltator.addapptr;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The view that presents one loaded banner, sized to the banner.
 */
public class BannerPlacementLayout extends FrameLayout {
    private final int contentGravity;
    private boolean destroyed;

    public BannerPlacementLayout(int width, int height, int gravity, Context context, boolean areDimensionsInPixels) {
        super(context);
        this.contentGravity = gravity;
        int widthPx = areDimensionsInPixels ? width : dpToPx(context, width);
        int heightPx = areDimensionsInPixels ? height : dpToPx(context, height);
        setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
    }

    private static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    void presentView(View bannerView) {
        removeAllViews();
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        addView(bannerView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, contentGravity));
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    boolean isDestroyed() {
        return destroyed;
    }
}
