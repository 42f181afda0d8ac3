/*
 * Stand-in for GDT's (广点通) ad SDK, which can't be had here: only what GdtProvider calls. Loads
 * fill and shows play through, calling back on the main thread; loadError, set by a test, makes
 * loads fail.
 */
package com.gdt.ads;

import android.content.Context;
import android.util.Log;

public class GdtSdk {
    /** When not null, every load (and a view ad's content fetch on show) fails with this message. Only tests set it. */
    public static String loadError;

    public static void start(Context context, String appId) {
        Log.i("GdtSdk", "start " + appId);
    }
}
