/*
 * Stand-in for Klein's ad SDK, which can't be had here: a reward or interstitial ad. A load fills
 * (or fails with KleinAds.loadError); a show plays through: shown, rewarded (reward ads only),
 * closed.
 */
package com.klein.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class KleinAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final boolean rewarded;
    private final Listener listener;

    public KleinAd(Context context, String placementId, boolean rewarded, Listener listener) {
        this.rewarded = rewarded;
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            if (KleinAds.loadError != null) {
                listener.onFailed(KleinAds.loadError);
            } else {
                listener.onLoaded(this);
            }
        });
    }

    public void show() {
        main.post(() -> {
            listener.onShown();
            if (rewarded) {
                listener.onRewarded();
            }
            listener.onClosed();
        });
    }

    public interface Listener {
        void onLoaded(KleinAd ad);

        void onFailed(String message);

        void onShown();

        void onClicked();

        void onRewarded();

        void onClosed();
    }
}
