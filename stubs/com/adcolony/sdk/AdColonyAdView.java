// Stand-in for AdColony's AdColonyAdView: a plain banner view of the asked size (made in the application's context, as the
// SDK keeps it); a click on it reports the click.
package com.adcolony.sdk;

import android.app.ActivityThread;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    private AdColonyAdViewListener listener;

    AdColonyAdView(String zoneId, AdColonyAdSize size, AdColonyAdViewListener listener) {
        super(ActivityThread.currentApplication());
        this.listener = listener;
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
        setOnClickListener(v -> {
            if (this.listener != null) this.listener.onClicked(this);
        });
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
