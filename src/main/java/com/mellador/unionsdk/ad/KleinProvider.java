/*
 * Adapts KleinAds to BaseAdManager for reward video and interstitial. Each load creates a KleinAd
 * whose boolean argument is true for reward video. Its listener forwards fills, failures, shows,
 * clicks, rewards and closes to the base class. Showing polls a filled ad from the base class's
 * reward or interstitial cache and reports a failure when none is there.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;

import com.klein.ads.KleinAd;
import com.klein.ads.KleinAds;
import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.EventTracker;

/**
 * Klein广告：激励视频和插屏
 */
public class KleinProvider extends BaseAdManager {

    public KleinProvider(Context context, String appId) {
        super(context);
        // Starts the SDK with the application context at construction; updateConfig repeats the
        // call with a new app id.
        KleinAds.init(context.getApplicationContext(), appId);
    }

    /**
     * 用新的appId重新初始化SDK
     */
    public void updateConfig(String appId) {
        // Uses the context stored by the base constructor, so no new Context is taken.
        KleinAds.init(context.getApplicationContext(), appId);
    }

    //获取激励广告
    @Override
    protected void loadRewardVideoAd(Platform platform, AdLoadCallback callback, int basePrice) {
        loadVideoAd(AdSdk.AdType.rewardVideo, platform, callback, basePrice);
    }

    @Override
    protected void loadInterstitialAd(Platform platform, AdLoadCallback callback, int basePrice) {
        loadVideoAd(AdSdk.AdType.interstitial, platform, callback, basePrice);
    }

    // 激励视频、插屏共用：填充后按价格缓存
    private void loadVideoAd(final AdSdk.AdType type, final Platform platform, final AdLoadCallback callback, final int basePrice) {
        // The new KleinAd isn't kept in a local; the instance handed to onLoaded is the one that
        // gets cached.
        new KleinAd(context, platform.posId, type == AdSdk.AdType.rewardVideo, new KleinAd.Listener() {
            @Override
            public void onLoaded(KleinAd ad) {
                // The ad comes from the callback argument, which is what the show methods later
                // cast back to KleinAd.
                onAdFilled(type, platform, ad, basePrice, callback);
            }

            @Override
            public void onFailed(String message) {
                onAdLoadFailed(platform, callback, message);
            }

            @Override
            public void onShown() {
                onAdShown(type, platform.posId, platform.posName);
            }

            @Override
            public void onClicked() {
                reportFirstAdShow(type, "klein_ad_click", platform.posName);
                reportClickEvent(platform.posId, type);
            }

            @Override
            public void onRewarded() {
                // Rewards are granted only for reward videos; a reward callback on an interstitial
                // is ignored.
                if (type == AdSdk.AdType.rewardVideo) {
                    onVideoRewarded("klein_ad_reward_done", platform.posName);
                }
            }

            @Override
            public void onClosed() {
                onVideoClosed(type, platform.posId, platform.posName);
            }
        }).load();
    }

    @Override
    protected void showRewardVideo(AdCallback callback, String posId, String posName) {
        // Polling removes the ad from the reward cache, so each filled ad is shown at most once;
        // with none cached, showVideoAd reports failure.
        showVideoAd((KleinAd) pollRewardVideoAd(posId), AdSdk.AdType.rewardVideo, posId, posName);
    }

    @Override
    protected void showInterstitial(AdCallback callback, String posId, String posName) {
        showVideoAd((KleinAd) pollInterstitialAd(posId), AdSdk.AdType.interstitial, posId, posName);
    }

    private void showVideoAd(KleinAd ad, AdSdk.AdType type, String posId, String posName) {
        if (ad != null) {
            // Sent before ad.show(), separate from the onShown callback.
            new EventTracker.EventBuilder("klein_ad_show").put("ID", posName).build().send();
            ad.show();
            return;
        }
        notifyAdFailed(type, posId, posName);
    }

    @Override
    public void reportError(String message, String posName) {
        // ID is position name and message joined by an underscore, e.g. "p1_timeout".
        new EventTracker.EventBuilder("klein_ad_error").put("ID", (posName + "_" + message)).build().send();
    }

    @Override
    protected String getCurrentPlatform() {
        return kleinPlatform;
    }
}
