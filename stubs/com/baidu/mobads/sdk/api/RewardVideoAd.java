/*
 * Stand-in for Baidu's ad SDK: the reward video ad.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class RewardVideoAd extends VideoAd {
    private final RewardVideoAdListener listener;

    /**
     * The context and placement id are ignored, while Baidu's SDK requests ads for the given
     * placement.
     */
    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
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

    public interface RewardVideoAdListener {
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
