// Stand-in for the Android support library's multidex (com.android.support:multidex, served only as an AAR).
// From API 21 on the platform loads every dex file itself, so installing has nothing left to do.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {}

    public static void install(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null");
    }
}
