/*
 * Stand-in for MTG's ad SDK, which can't be had here: only what MtgProvider calls. Loads fill
 * and shows play through, calling back on the main thread; loadError, set by a test, makes
 * loads (and a banner's fetch when it is shown) fail.
 */
package com.mtg.ads;

import android.content.Context;
import android.util.Log;

public class MtgSdk {
    /** When not null, every load fails with this message. Only tests set it. */
    public static String loadError;

    public static void init(Context context, String appId, String appKey) {
        Log.i("MtgSdk", "init " + appId + " " + appKey);
    }
}
