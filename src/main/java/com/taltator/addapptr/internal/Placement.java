package com.taltator.addapptr.internal;

import com.taltator.addapptr.ImpressionListener;

/**
 * Base of every placement: what the SDK's own parts (the banner cache) ask of any placement.
 */
public abstract class Placement {
    private ImpressionListener impressionListener;
    private boolean activityResumed;

    public void setImpressionListener(ImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }

    protected ImpressionListener getImpressionListener() {
        return impressionListener;
    }

    /**
     * @return true between the app's AATKit.onActivityResume and onActivityPause
     */
    public boolean isActivityResumed() {
        return activityResumed;
    }

    protected void setActivityResumed(boolean activityResumed) {
        this.activityResumed = activityResumed;
    }
}
