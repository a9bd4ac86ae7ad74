/*
 * Sizes the ad view and its container for the VisxAdSDKManager passed in. applyFit scales the ad's
 * dp size into the container while keeping the aspect ratio, or uses the full display size in
 * full-screen mode. refreshLayout stretches the ad to the display for placeholder sizes or the
 * expanded state. Layout changes are applied through runOnUiThread. setViewSize is the shared
 * helper that writes width and height, creating layout params when a view has none.
 */
package com.zendelia.visx.sdk.util.display;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer;
import com.zendelia.visx.sdk.adview.container.VisxContainerWrapperView;
import com.zendelia.visx.sdk.adview.webview.VisxAdView;
import com.zendelia.visx.sdk.mraid.properties.MraidProperties;

public final class SizeManager {


    /**
     * When a view has no layout params, RelativeLayout params are created for VisxAdView and
     * LinearLayout params for the two container types. Any other view without params is left
     * unchanged.
     */
    public static void setViewSize(final View view, final int width, final int height) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Default for VisxAdView
            if (params == null && view instanceof VisxAdView) {
                params = new RelativeLayout.LayoutParams(width, height);
            } else if (params == null && (view instanceof VisxAdViewContainer || view instanceof VisxContainerWrapperView)) {
                params = new LinearLayout.LayoutParams(width, height);
            } else if (params != null) {
                params.width = width;
                params.height = height;
            }
            if (params != null) {
                view.setLayoutParams(params);
            }
        }
    }

    public static void refreshLayout(final VisxAdSDKManager visxAdSdkManager) {
        // A resize happens only when the ad width or height is 1, or the MRAID state is EXPANDED.
        // Otherwise nothing is done.
        if (visxAdSdkManager.adWidth.intValue() != 1 && visxAdSdkManager.adHeight.intValue() != 1 &&
                !(visxAdSdkManager.mraidState == MraidProperties.State.EXPANDED)) {
            // no resize needed
        } else {
            if (visxAdSdkManager.adView != null) {
                visxAdSdkManager.runOnUiThread(() -> resizeToDisplay(visxAdSdkManager));
            } else {
                // With no ad view to stretch, the container is hidden instead.
                visxAdSdkManager.getVisxAdViewContainer().setVisibility(View.GONE);
            }
        }
    }

    /**
     * The layout params are changed on the calling thread, and only the final setLayoutParams is
     * posted to the UI thread.
     */
    public static void applyFit(final VisxAdSDKManager visxAdSdkManager) {
        final ViewGroup.LayoutParams layoutParams = visxAdSdkManager.adView.getLayoutParams();
        int finalWidth = 0;
        int finalHeight = 0;

        if (visxAdSdkManager.isFullScreen) {
            final Rect rect = DisplayUtil.getDisplayRect(visxAdSdkManager.context);
            layoutParams.height = rect.height();
            layoutParams.width = rect.width();
        } else {
            final int adWidthPx = DisplayUtil.dpToPx(visxAdSdkManager.adWidth, visxAdSdkManager.context);
            final int adHeightPx = DisplayUtil.dpToPx(visxAdSdkManager.adHeight, visxAdSdkManager.context);
            double factor = 1d;

            final int containerWidth = visxAdSdkManager.containerView.getWidth();
            final int containerHeight = visxAdSdkManager.containerView.getHeight();


            // Width pass: if the ad is wider than the container, it is scaled to the container
            // width. For example, 320x50 dp at density 3 gives 960x150 px, and a 720 px container
            // gives factor 0.75, so the result is 720x112.
            if (adWidthPx > containerWidth) {
                factor = (double) containerWidth / adWidthPx;
                finalWidth = containerWidth;
                finalHeight = (int) (factor * adHeightPx);
            } else {
                finalWidth = adWidthPx;
                finalHeight = adHeightPx;
            }

            // Height pass: the smaller scale factor wins. For example, a 600x500 px ad in a
            // 720x300 container keeps factor 1 after the width pass, then factorV is 0.6, so the
            // result is 360x300.
            if (adHeightPx > containerHeight) {
                final double factorV = (double) containerHeight / adHeightPx;
                final int finalHeightV;
                final int finalWidthV;
                if (factorV < factor) {
                    finalWidthV = (int) (factorV * adWidthPx);
                    finalHeightV = containerHeight;
                } else {
                    finalWidthV = finalWidth;
                    finalHeightV = finalHeight;
                }
                finalHeight = finalHeightV;
                finalWidth = finalWidthV;
            }
            layoutParams.width = finalWidth;
            layoutParams.height = finalHeight;
        }
        visxAdSdkManager.runOnUiThread(() -> applyLayoutParams(visxAdSdkManager, layoutParams));

    }

    /**
     * The container is set to wrap content, so it follows the ad view, which is set to the full
     * display size.
     */
    public static void resizeToDisplay(final VisxAdSDKManager visxAdSdkManager) {
        if (visxAdSdkManager.getVisxAdViewContainer() == null) {
            return;
        }
        setViewSize(visxAdSdkManager.getVisxAdViewContainer(), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final Rect rect = DisplayUtil.getDisplayRect(visxAdSdkManager.context);
        setViewSize(visxAdSdkManager.adView, rect.width(), rect.height());
    }

    /**
     * Nothing is applied if either view has gone away by the time the posted task runs.
     */
    public static void applyLayoutParams(final VisxAdSDKManager visxAdSdkManager, final ViewGroup.LayoutParams layoutParams) {
        if (visxAdSdkManager.adView == null || visxAdSdkManager.getVisxAdViewContainer() == null) {
            return;
        }
        visxAdSdkManager.adView.setLayoutParams(layoutParams);
        setViewSize(visxAdSdkManager.getVisxAdViewContainer(), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }


}
