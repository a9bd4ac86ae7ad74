// Stand-in for the Bluestack (MNG Ads) SDK: a loaded native ad's assets (texts only, no badge image); a click on the
// registered container is reported to the click listener.
package com.mngads;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.mngads.listener.MNGClickListener;
import com.mngads.views.MAdvertiseNativeContainer;

public class MNGNativeObject {
    private final String placementId;
    private final MNGClickListener clickListener;
    private View container;

    MNGNativeObject(String placementId, MNGClickListener clickListener) {
        this.placementId = placementId;
        this.clickListener = clickListener;
    }

    public String getTitle() { return "Ad " + placementId; }

    public String getBody() { return "Placement " + placementId; }

    public String getCallToAction() { return "Open"; }

    public String getSocialContext() { return ""; }

    public Bitmap getBadge() { return null; }

    public void registerViewForInteraction(MAdvertiseNativeContainer container, ViewGroup mediaContainer,
                                           ImageView iconView, View callToActionView) {
        this.container = container;
        container.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onAdClicked();
        });
    }

    public void destroy() {
        if (container != null) container.setOnClickListener(null);
        container = null;
    }
}
