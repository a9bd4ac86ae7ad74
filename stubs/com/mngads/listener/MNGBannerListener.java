// Stand-in for the Bluestack (MNG Ads) SDK: events of a banner.
package com.mngads.listener;

import android.view.View;
import com.mngads.util.MNGFrame;

public interface MNGBannerListener {
    void bannerDidLoad(View view, int preferredHeightDp);

    void bannerDidFail(Exception e);

    void bannerResize(MNGFrame frame);
}
