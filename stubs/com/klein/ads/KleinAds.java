/*
 * Stand-in for Klein's ad SDK, which can't be had here: only what KleinProvider calls. Loads fill
 * and shows play through, calling back on the main thread; loadError, set by a test, makes loads
 * fail.
 */
package com.klein.ads;

import android.content.Context;
import android.util.Log;

public class KleinAds {
    /** When not null, every load fails with this message. Only tests set it. */
    public static String loadError;

    public static void init(Context context, String appId) {
        Log.i("KleinAds", "init " + appId);
    }
}
