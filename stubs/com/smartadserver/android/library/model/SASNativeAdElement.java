// Stand-in for the Smart AdServer (Equativ) SDK: a loaded native ad's assets (texts only, no rating or images); a click on the
// registered view goes to the click listener.
package com.smartadserver.android.library.model;

import android.view.View;

public class SASNativeAdElement {
    private final String pageId;
    private OnClickListener onClickListener;

    SASNativeAdElement(String pageId) { this.pageId = pageId; }

    public String getTitle() { return "Ad " + pageId; }

    public String getSubtitle() { return ""; }

    public String getBody() { return "Page " + pageId; }

    public String getCalltoAction() { return "Open"; }

    public float getRating() { return -1f; }

    public ImageElement getIcon() { return null; }

    public ImageElement getCoverImage() { return null; }

    public void setOnClickListener(OnClickListener listener) { onClickListener = listener; }

    public void registerView(View view) {
        view.setOnClickListener(v -> {
            if (onClickListener != null) onClickListener.onClick(null, this);
        });
    }

    public void unregisterView(View view) { view.setOnClickListener(null); }

    public interface OnClickListener {
        void onClick(String clickUrl, SASNativeAdElement element);
    }

    public abstract static class ImageElement {
        public abstract String getUrl();
    }
}
