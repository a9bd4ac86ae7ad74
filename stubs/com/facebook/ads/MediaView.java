// Stand-in for Facebook Audience Network's MediaView: where a native ad's image or icon goes.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
