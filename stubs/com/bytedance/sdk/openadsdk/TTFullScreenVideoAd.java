/*
 * Stand-in for CSJ's ad SDK, which can't be had here: a full-screen video, which plays through.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private CsjSdk.VideoListener listener;

    public void setListener(CsjSdk.VideoListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        CsjSdk.post(() -> {
            listener.onShown();
            listener.onClosed();
        }, 0);
    }
}
