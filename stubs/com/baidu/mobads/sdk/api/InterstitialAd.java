/*
 * Stand-in for Baidu's ad SDK: the older interstitial ad. A load fills (or fails with
 * BDAdConfig.loadError); a show presents and dismisses.
 */
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean ready;

    /**
     * The activity and place id are ignored here; Baidu loads the ad for that place.
     */
    public InterstitialAd(Activity activity, String adPlaceId) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (BDAdConfig.loadError != null) {
                listener.onAdFailed(BDAdConfig.loadError);
            } else {
                ready = true;
                listener.onAdReady();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        main.post(() -> {
            listener.onAdPresent();
            listener.onAdDismissed();
        });
    }
}
