// Part of the InMobi stand-in: answers a load on the main thread, without network traffic; a placement id below 1 fails.
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;

final class Loads {
    private Loads() {
    }

    static void deliver(long placementId, Runnable onLoaded, java.util.function.Consumer<InMobiAdRequestStatus> onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId < 1) onFailed.accept(new InMobiAdRequestStatus("Invalid placement id"));
            else onLoaded.run();
        });
    }
}
