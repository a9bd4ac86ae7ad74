// Part of the Huawei Ads stand-in: answers a load on the main thread, without network traffic; an empty ad id fails.
package com.huawei.hms.ads;

import android.os.Handler;
import android.os.Looper;

public final class Loads {
    private Loads() {
    }

    public static void deliver(String adId, Runnable onLoaded, java.util.function.IntConsumer onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adId == null || adId.isEmpty()) onFailed.accept(AdListener.ERROR_INVALID_REQUEST);
            else onLoaded.run();
        });
    }
}
