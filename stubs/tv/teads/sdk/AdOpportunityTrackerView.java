// Stand-in for the Teads SDK: the view that tracks an ad opportunity.
package tv.teads.sdk;

import android.content.Context;
import android.view.View;

public class AdOpportunityTrackerView extends View {
    AdOpportunityTrackerView(Context context) { super(context); }
}
