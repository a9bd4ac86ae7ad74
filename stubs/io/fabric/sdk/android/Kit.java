// Stand-in for Fabric's Kit (io.fabric.sdk.android): a part Fabric.with starts. No crash reports leave the device.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected Context context;

    protected void onStart(Context context) {
        this.context = context;
    }
}
