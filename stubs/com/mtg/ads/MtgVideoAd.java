/*
 * Stand-in for MTG's ad SDK: the reward video (rewarded = true) and the interstitial video. A
 * load fills (or fails with MtgSdk.loadError); a show plays through: shown, rewarded (reward
 * video only), closed.
 */
package com.mtg.ads;

import android.os.Handler;
import android.os.Looper;

public class MtgVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final boolean rewarded;
    private MtgAdListener listener;
    private boolean ready;

    public MtgVideoAd(String unitId, boolean rewarded) {
        this.rewarded = rewarded;
    }

    public void setListener(MtgAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            if (MtgSdk.loadError != null) {
                listener.onLoadFailed(MtgSdk.loadError);
            } else {
                ready = true;
                listener.onLoaded();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        main.post(() -> {
            listener.onShown();
            if (rewarded) {
                listener.onRewarded();
            }
            listener.onClosed();
        });
    }
}
