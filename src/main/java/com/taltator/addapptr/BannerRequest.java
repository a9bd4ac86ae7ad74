/*
 * Carries one banner request: the sizes it accepts, its keyword targeting, its content URL, and
 * its state. The delegate is fixed at construction. The public setters fill in the request's
 * inputs, while the state setters for cancellation, use and completion listener are
 * package-private, so only this package changes them.
 */
package com.taltator.addapptr;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One request for a banner: the sizes it accepts, its targeting, and its state.
 */
public class BannerRequest {
    private final BannerRequestDelegate delegate;
    private Set<BannerSize> bannerSizes;
    private Map<String, List<String>> targetingInformation;
    private String contentTargetingUrl;
    /**
     * Only this package can set this flag; it is exposed read-only through isCancelled.
     */
    private boolean cancelled;
    /**
     * Read and written only within this package; it is left out of toString.
     */
    private boolean wasUtilized;
    /**
     * Stored on the request by this package, so the outcome can be delivered to the caller that
     * supplied it.
     */
    private BannerRequestCompletionListener completionListener;

    public BannerRequest(BannerRequestDelegate delegate) {
        this.delegate = delegate;
    }

    public BannerRequestDelegate getDelegate() {
        return delegate;
    }

    public Set<BannerSize> getBannerSizes() {
        return bannerSizes;
    }

    public void setBannerSizes(Set<BannerSize> bannerSizes) {
        this.bannerSizes = bannerSizes;
    }

    public Map<String, List<String>> getTargetingInformation() {
        return targetingInformation;
    }

    public void setTargetingInformation(Map<String, List<String>> targetingInformation) {
        this.targetingInformation = targetingInformation;
    }

    public String getContentTargetingUrl() {
        return contentTargetingUrl;
    }

    public void setContentTargetingUrl(String contentTargetingUrl) {
        this.contentTargetingUrl = contentTargetingUrl;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    boolean wasUtilized() {
        return wasUtilized;
    }

    void setWasUtilized(boolean wasUtilized) {
        this.wasUtilized = wasUtilized;
    }

    BannerRequestCompletionListener getCompletionListener() {
        return completionListener;
    }

    void setCompletionListener(BannerRequestCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public String toString() {
        // The text lists sizes, targeting, URL and cancellation only. It leaves out the delegate,
        // wasUtilized and the completion listener.
        return "BannerRequest{bannerSizes=" + bannerSizes + ", targetingInformation=" + targetingInformation
                + ", contentTargetingUrl=" + contentTargetingUrl + ", cancelled=" + cancelled + "}";
    }
}
