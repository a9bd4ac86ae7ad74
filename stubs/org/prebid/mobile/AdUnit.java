// Stand-in for Prebid Mobile's AdUnit: fetches demand without network traffic; an empty config id fails, on the main thread.
package org.prebid.mobile;

import android.os.Handler;
import android.os.Looper;

public abstract class AdUnit {
    private final String configId;

    AdUnit(String configId) {
        this.configId = configId;
    }

    public void fetchDemand(Object adObject, OnCompleteListener listener) {
        ResultCode result = configId == null || configId.isEmpty() ? ResultCode.INVALID_CONFIG_ID : ResultCode.SUCCESS;
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(result));
    }
}
