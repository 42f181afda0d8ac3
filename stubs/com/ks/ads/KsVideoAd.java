/*
 * Stand-in for Kuaishou's (快手) ad SDK, which can't be had here: the reward and full-screen video
 * ad. A load fills (or fails with KsSdk.loadError); a show plays through: shown, rewarded (reward
 * video only), closed.
 */
package com.ks.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KsVideoAd {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final boolean rewarded;

    private KsVideoAd(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public static void loadReward(String posId, LoadListener listener) {
        load(true, listener);
    }

    public static void loadFullScreen(String posId, LoadListener listener) {
        load(false, listener);
    }

    private static void load(final boolean rewarded, final LoadListener listener) {
        main.post(() -> {
            if (KsSdk.loadError != null) {
                listener.onFailed(KsSdk.loadError);
            } else {
                listener.onLoaded(new KsVideoAd(rewarded));
            }
        });
    }

    public void show(Activity activity, PlayListener listener) {
        main.post(() -> {
            listener.onShown();
            if (rewarded) {
                listener.onRewarded();
            }
            listener.onClosed();
        });
    }

    public interface LoadListener {
        void onLoaded(KsVideoAd ad);

        void onFailed(String message);
    }

    public interface PlayListener {
        void onShown();

        void onClicked();

        void onRewarded();

        void onClosed();
    }
}
