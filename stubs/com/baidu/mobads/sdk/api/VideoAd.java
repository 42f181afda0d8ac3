/*
 * Stand-in for Baidu's ad SDK: what the reward and full-screen video ads share. A load fills, or,
 * when BDAdConfig.loadError is set as it starts, fails first; a show plays through: shown,
 * completed, closed.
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
        final String error = BDAdConfig.loadError;
        if (error != null) {
            // a refused load is told at once, ahead of fills still on their way
            main.postAtFrontOfQueue(() -> onFailed(error));
            return;
        }
        main.post(() -> {
            ready = true;
            onLoaded();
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
