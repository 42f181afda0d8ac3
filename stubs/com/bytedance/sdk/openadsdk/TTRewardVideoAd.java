/*
 * Stand-in for CSJ's ad SDK, which can't be had here: a reward video, which plays through.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private CsjSdk.VideoListener listener;

    public void setListener(CsjSdk.VideoListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        CsjSdk.post(() -> {
            listener.onShown();
            listener.onRewarded();
            listener.onClosed();
        }, 0);
    }
}
