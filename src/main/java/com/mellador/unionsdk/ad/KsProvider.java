/*
 * Adapts KsSdk to BaseAdManager for reward video and interstitial, with the interstitial loaded as
 * a full-screen video. Loading only installs a LoadListener for fill and failure. Show, click,
 * reward and close callbacks come from the PlayListener that showVideoAd passes to show, together
 * with the activity Utils returns at that moment. Filled ads are cached through onAdFilled and
 * polled back out when shown.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;

import com.ks.ads.KsSdk;
import com.ks.ads.KsVideoAd;
import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.EventTracker;
import com.mellador.unionsdk.utils.Utils;

/**
 * 快手广告：激励视频和插屏(全屏视频)
 */
public class KsProvider extends BaseAdManager {

    public KsProvider(Context context, String appId, String appName) {
        super(context);
        // Starts the SDK with the application context, app id and app name; updateConfig repeats
        // the call with new values.
        KsSdk.start(context.getApplicationContext(), appId, appName);
    }

    /**
     * 用新的appId重新启动SDK
     */
    public void updateConfig(Context context, String appId, String appName) {
        KsSdk.start(context.getApplicationContext(), appId, appName);
    }

    //获取激励广告
    @Override
    protected void loadRewardVideoAd(Platform platform, AdLoadCallback callback, int basePrice) {
        // The loaded ad arrives through the listener, not as a return value.
        KsVideoAd.loadReward(platform.posId, newLoadListener(platform, callback, basePrice, AdSdk.AdType.rewardVideo));
    }

    @Override
    protected void loadInterstitialAd(Platform platform, AdLoadCallback callback, int basePrice) {
        KsVideoAd.loadFullScreen(platform.posId, newLoadListener(platform, callback, basePrice, AdSdk.AdType.interstitial));
    }

    // 填充时按价格缓存，失败时上报错误
    private KsVideoAd.LoadListener newLoadListener(final Platform platform, final AdLoadCallback callback, final int basePrice, final AdSdk.AdType type) {
        return new KsVideoAd.LoadListener() {
            @Override
            public void onLoaded(KsVideoAd ad) {
                onAdFilled(type, platform, ad, basePrice, callback);
            }

            @Override
            public void onFailed(String message) {
                onAdLoadFailed(platform, callback, message);
            }
        };
    }

    @Override
    protected void showRewardVideo(AdCallback callback, String posId, String posName) {
        showVideoAd((KsVideoAd) pollRewardVideoAd(posId), AdSdk.AdType.rewardVideo, posId, posName);
    }

    @Override
    protected void showInterstitial(AdCallback callback, String posId, String posName) {
        showVideoAd((KsVideoAd) pollInterstitialAd(posId), AdSdk.AdType.interstitial, posId, posName);
    }

    private void showVideoAd(KsVideoAd ad, final AdSdk.AdType type, final String posId, final String posName) {
        // An empty cache is reported as a failure before any show event is sent.
        if (ad == null) {
            notifyAdFailed(type, posId, posName);
            return;
        }
        // Sent before show, apart from the onShown callback.
        new EventTracker.EventBuilder("ks_ad_show").put("ID", posName).build().send();
        // Show callbacks are bound here, so a reward, close or click maps to the posId and posName
        // of this display call.
        ad.show(Utils.getActivity(), new KsVideoAd.PlayListener() {
            @Override
            public void onShown() {
                onAdShown(type, posId, posName);
            }

            @Override
            public void onClicked() {
                reportFirstAdShow(type, "ks_ad_click", posName);
                reportClickEvent(posId, type);
            }

            @Override
            public void onRewarded() {
                // Rewards are granted only for reward videos; a reward callback on a full-screen
                // video is ignored.
                if (type == AdSdk.AdType.rewardVideo) {
                    onVideoRewarded("ks_ad_reward_done", posName);
                }
            }

            @Override
            public void onClosed() {
                onVideoClosed(type, posId, posName);
            }
        });
    }

    @Override
    public void reportError(String message, String posName) {
        // ID is position name and message joined by an underscore, e.g. "p1_no fill".
        new EventTracker.EventBuilder("ks_ad_error").put("ID", (posName + "_" + message)).build().send();
    }

    @Override
    protected String getCurrentPlatform() {
        return kuaishouPlatform;
    }
}
