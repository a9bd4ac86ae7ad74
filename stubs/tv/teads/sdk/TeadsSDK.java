// Stand-in for the Teads SDK: the SDK entry point.
package tv.teads.sdk;

import android.content.Context;

public class TeadsSDK {
    public static InReadAdPlacement createInReadPlacement(Context context, int placementId, AdPlacementSettings settings) {
        return new InReadAdPlacement(context, placementId);
    }
}
