/*
 * Stand-in for Baidu's ad SDK: what the reward and full-screen video ads share. A load fills
 * (or fails with BDAdConfig.loadError); a show plays through: shown, completed, closed.
 */
package com.baidu.mobads.sdk.api;

import android.os.Handler;
import android.os.Looper;

abstract class VideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    abstract void onLoaded();

    abstract void onFailed(String message);

    abstract void onPlayed();

    public void load() {
        main.post(() -> {
            if (BDAdConfig.loadError != null) {
                onFailed(BDAdConfig.loadError);
            } else {
                ready = true;
                onLoaded();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        main.post(this::onPlayed);
    }
}
