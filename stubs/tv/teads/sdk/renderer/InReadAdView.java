// Stand-in for the Teads SDK: the view of an inRead ad; a click on it is reported as a click.
package tv.teads.sdk.renderer;

import android.content.Context;
import android.widget.FrameLayout;
import tv.teads.sdk.InReadAdListener;

public class InReadAdView extends FrameLayout {
    public InReadAdView(Context context, InReadAdListener listener) {
        super(context);
        setOnClickListener(v -> listener.onAdClicked());
    }

    public void clean() {
        setOnClickListener(null);
        removeAllViews();
    }
}
