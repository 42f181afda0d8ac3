/*
 * Stand-in for CSJ's ad SDK, which can't be had here: only what BaseExpressAdManager calls.
 * Loads fill (or fail with loadError, set by a test), calling back on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class CsjSdk {
    /** null: loads fill; set by a test: every load fails with it. */
    public static String loadError;

    public static void init(Context context, String appId, String appName) {
        Log.i("CsjSdk", "init " + appId + " " + appName);
    }

    public static void loadExpressAd(Context context, String posId, LoadListener<TTNativeExpressAd> listener) {
        load(new TTNativeExpressAd(context), listener);
    }

    public static void loadSplashAd(Context context, String posId, LoadListener<CsjSplashAd> listener) {
        load(new CsjSplashAd(context), listener);
    }

    public static void loadRewardVideoAd(String posId, LoadListener<TTRewardVideoAd> listener) {
        load(new TTRewardVideoAd(), listener);
    }

    public static void loadFullScreenVideoAd(String posId, LoadListener<TTFullScreenVideoAd> listener) {
        load(new TTFullScreenVideoAd(), listener);
    }

    private static <T> void load(T ad, LoadListener<T> listener) {
        post(() -> {
            if (loadError != null) {
                listener.onFailed(loadError);
            } else {
                listener.onLoaded(ad);
            }
        }, 0);
    }

    static void post(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }

    public interface LoadListener<T> {
        void onLoaded(T ad);

        void onFailed(String message);
    }

    public interface VideoListener {
        void onShown();

        void onRewarded();

        void onClosed();
    }
}
