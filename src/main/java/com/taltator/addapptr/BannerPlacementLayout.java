/*
 * Holds at most one presented banner in a frame of fixed size, given in pixels or in dp. presentAd
 * first releases the former banner, which unloads it, destroys its impression tracker and tells
 * the destroy listener, then adds the new banner's view at the content gravity and starts a fresh
 * tracker. pauseAd and resumeAd forward to both the banner and the tracker. destroy is one-way:
 * afterwards every banner passed to presentAd is unloaded at once.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltator.addapptr.internal.ad.Ad;
import com.taltator.addapptr.internal.ad.BannerAd;
import com.taltator.addapptr.internal.module.ViewableImpressionTracker;

/**
 * The view that presents a loaded banner, sized to the banner; the banner sits in it by the
 * content gravity.
 */
public class BannerPlacementLayout extends FrameLayout {

    /**
     * Hears when the layout lets go of its banner (destroy, or a newer banner in its place).
     */
    public interface BannerDestroyListener {
        void onBannerDestroy(Ad ad);
    }

    /**
     * Kept so that banners added later, and setContentGravity, can position the banner view inside
     * the frame.
     */
    private int contentGravity;
    private BannerAd ad;
    private BannerDestroyListener destroyListener;
    private Ad.ExpirationListener expirationListener;
    private ViewableImpressionTracker viewableImpressionTracker;
    /**
     * Once set it is never reset, so destroy runs only once and presentAd refuses any further
     * banner.
     */
    private boolean destroyed;

    public BannerPlacementLayout(int width, int height, int gravity, Context context, boolean areDimensionsInPixels) {
        super(context);
        this.contentGravity = gravity;
        // applyDimension multiplies dp by the display density. For example, 50 dp at density 2.0
        // gives 100 px, rounded to the nearest integer.
        int widthPx = areDimensionsInPixels ? width : dpToPx(context, width);
        int heightPx = areDimensionsInPixels ? height : dpToPx(context, height);
        setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
        // The minimum sizes keep the frame at the banner size even before any banner view has been
        // added.
        setMinimumWidth(widthPx);
        setMinimumHeight(heightPx);
    }

    private static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Shows the banner in place of the one shown before, which is unloaded.
     */
    public void presentAd(BannerAd bannerAd) {
        // The former banner is released first, so it is unloaded even when the new one is rejected
        // below.
        releaseAd();
        View bannerView = bannerAd.getBannerView();
        // A banner without a view, or one arriving after destroy, is unloaded at once and leaves
        // the layout empty.
        if (bannerView == null || destroyed) {
            bannerAd.unload();
            return;
        }
        ad = bannerAd;
        ad.setExpirationListener(expirationListener);
        // An Android view can have only one parent, so the view is detached from any former parent
        // before addView.
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        addView(bannerView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, contentGravity));
        final BannerAd presented = bannerAd;
        // Counts the viewable impression once the banner has shown on screen long enough.
        viewableImpressionTracker = new ViewableImpressionTracker(new ViewableImpressionTracker.Delegate() {
            @Override
            public void onViewableImpressionDetected() {
                if (presented.getInteractionListener() != null) {
                    presented.getInteractionListener().onViewableImpression(presented);
                }
            }

            @Override
            public boolean hasExpired() {
                // The tracker counts as expired once another banner, or none, occupies the layout.
                return ad != presented;
            }
        }, this);
    }

    BannerAd getAd() {
        return ad;
    }

    void setContentGravity(int gravity) {
        contentGravity = gravity;
        // Existing children take the new gravity at once; later banners get it from
        // contentGravity.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            params.gravity = gravity;
            child.setLayoutParams(params);
        }
    }

    public void setDestroyListener(BannerDestroyListener destroyListener) {
        this.destroyListener = destroyListener;
    }

    /**
     * @param expirationListener hears when the presented banner expires (null: nobody)
     */
    public void setExpirationListener(Ad.ExpirationListener expirationListener) {
        this.expirationListener = expirationListener;
        // Passes the listener on to the banner shown now; presentAd passes it to later banners.
        if (ad != null) {
            ad.setExpirationListener(expirationListener);
        }
    }

    void pauseAd() {
        if (ad != null) {
            ad.pause();
        }
        if (viewableImpressionTracker != null) {
            viewableImpressionTracker.pause();
        }
    }

    void resumeAd(Activity activity) {
        if (ad != null) {
            ad.resume(activity);
        }
        if (viewableImpressionTracker != null) {
            viewableImpressionTracker.resume();
        }
    }

    /**
     * Unloads the banner and takes the layout off the screen; it shows nothing more.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        releaseAd();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void releaseAd() {
        removeAllViews();
        if (viewableImpressionTracker != null) {
            viewableImpressionTracker.destroy();
            viewableImpressionTracker = null;
        }
        if (ad != null) {
            // The field is cleared before unloading and notifying, so the destroy listener already
            // sees getAd return null.
            BannerAd released = ad;
            ad = null;
            released.unload();
            if (destroyListener != null) {
                destroyListener.onBannerDestroy(released);
            }
        }
    }
}
