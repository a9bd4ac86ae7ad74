// Stand-in for the Bluestack (MNG Ads) SDK: told when an ad is clicked.
package com.mngads.listener;

public interface MNGClickListener {
    void onAdClicked();
}
