// Stand-in for the AppNexus (Xandr) Mobile SDK: a banner view, a plain view of the asked size.
package com.appnexus.opensdk;

import android.content.Context;
import java.util.ArrayList;

public class BannerAdView extends AdView {
    private boolean allowVideoDemand;
    private ArrayList<AdSize> adSizes = new ArrayList<>();
    private int autoRefreshInterval;

    public BannerAdView(Context context) { super(context); }

    public boolean getAllowVideoDemand() { return allowVideoDemand; }

    public void setAllowVideoDemand(boolean allow) { allowVideoDemand = allow; }

    public void setAllowNativeDemand(boolean allow) {}

    public void enableNativeRendering(boolean enable) {}

    public ArrayList<AdSize> getAdSizes() { return adSizes; }

    public void setAdSizes(ArrayList<AdSize> sizes) {
        adSizes = sizes;
        if (!sizes.isEmpty()) setAdSize(sizes.get(0).width(), sizes.get(0).height());
    }

    public void setAdSize(int width, int height) {
        creativeWidth = width;
        creativeHeight = height;
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (width * density));
        setMinimumHeight((int) (height * density));
    }

    public int getAutoRefreshInterval() { return autoRefreshInterval; }

    /**
     * The interval is only stored and nothing reloads the banner, unlike the SDK, which refreshes
     * it on this interval.
     */
    public void setAutoRefreshInterval(int interval) { autoRefreshInterval = interval; }
}
