/*
 * Stand-in for the CSJ (Pangle) ad SDK, which can't be had here: only what BaseExpressAdManager
 * calls, with the real SDK's names. Loads fill, renders succeed and shows play through, each
 * calling back on the main thread, as the real SDK does. Two switches, set only by tests: loadError
 * makes every load fail, renderError makes every render of an express ad fail.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    /** When not null, every load fails with this message. Only tests set it. */
    public static String loadError;
    /** When not null, every express ad render fails with this message. Only tests set it. */
    public static String renderError;

    private static final TTAdManager manager = new TTAdManager();

    /** Starts the SDK. The stand-in logs the config it was given, under the tag "TTAdSdk". */
    public static TTAdManager init(Context context, TTAdConfig config) {
        Log.i("TTAdSdk", "init " + config.getAppId() + " " + config.getAppName());
        return manager;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
