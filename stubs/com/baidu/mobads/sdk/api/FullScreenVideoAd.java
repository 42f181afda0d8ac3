/*
 * Stand-in for Baidu's ad SDK: the full-screen video ad.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class FullScreenVideoAd extends VideoAd {
    private final FullScreenVideoAdListener listener;

    /**
     * The context and placement id are ignored, while Baidu's SDK requests ads for the given
     * placement.
     */
    public FullScreenVideoAd(Context context, String adPlaceId, FullScreenVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onLoaded() {
        listener.onAdLoaded();
    }

    @Override
    void onFailed(String message) {
        listener.onAdFailed(message);
    }

    @Override
    void onPlayed() {
        listener.onAdShow();
        listener.playCompletion();
        listener.onAdClose(1f);
    }

    public interface FullScreenVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String message);

        void playCompletion();

        void onAdLoaded();

        void onAdSkip(float playScale);

        void onVideoDownloadFailed();

        void onVideoDownloadSuccess();
    }
}
