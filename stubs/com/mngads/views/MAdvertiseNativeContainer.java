// Stand-in for the Bluestack (MNG Ads) SDK: the layout that holds a native ad's views.
package com.mngads.views;

import android.content.Context;
import android.widget.FrameLayout;

public class MAdvertiseNativeContainer extends FrameLayout {
    public MAdvertiseNativeContainer(Context context) { super(context); }
}
