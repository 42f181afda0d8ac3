/*
 * Stand-in for Kuaishou's (快手) ad SDK, which can't be had here: only what KsProvider calls.
 * Loads fill and shows play through, calling back on the main thread; loadError, set by a test,
 * makes loads fail.
 */
package com.ks.ads;

import android.content.Context;
import android.util.Log;

public class KsSdk {
    /** When not null, every load fails with this message. Only tests set it. */
    public static String loadError;

    public static void start(Context context, String appId, String appName) {
        Log.i("KsSdk", "start " + appId + " " + appName);
    }
}
