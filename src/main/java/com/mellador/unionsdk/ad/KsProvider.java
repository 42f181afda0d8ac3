package com.mellador.unionsdk.ad;

import android.content.Context;

import com.ks.ads.KsSdk;
import com.ks.ads.KsVideoAd;
import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AdEventType;
import com.mellador.unionsdk.utils.EventTracker;
import com.mellador.unionsdk.utils.Utils;

/**
 * 快手广告：激励视频和插屏(全屏视频)
 */
public class KsProvider extends BaseAdManager {

    public KsProvider(Context context, String appId, String appName) {
        super(context);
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
                if (type == AdSdk.AdType.rewardVideo) {
                    cacheRewardVideoAd(platform.posId, ad, basePrice, platform.biddingPrice);
                } else {
                    cacheInterstitialAd(platform.posId, ad, basePrice, platform.biddingPrice);
                }
                reportPlatformEvent(platform.posName, fillEventKey);
                reportFillEvent(platform.posId, type);
                if (callback != null)
                    callback.onLoadComplete(platform, false);
            }

            @Override
            public void onFailed(String message) {
                reportError(message, platform.posName);
                if (callback != null)
                    callback.onLoadComplete(platform, true);
            }
        };
    }

    @Override
    protected void showRewardVideo(AdCallback callback, final String posId, final String posName) {
        KsVideoAd ad = (KsVideoAd) pollRewardVideoAd(posId);
        if (ad == null) {
            notifyAdFailed(AdSdk.AdType.rewardVideo, posId, posName);
            return;
        }
        new EventTracker.EventBuilder("ks_ad_show").put("ID", posName).build().send();
        ad.show(Utils.getActivity(), new KsVideoAd.PlayListener() {
            @Override
            public void onShown() {
                notifyAdLoaded(AdSdk.AdType.rewardVideo, posId, posName);
                reportPlatformEvent(posName, impressionEventKey);
                reportImpressionEvent(posId, AdSdk.AdType.rewardVideo);
                Utils.postEvent(AdEventType.REWARD_VIDEO_SHOW);
            }

            @Override
            public void onClicked() {
                reportFirstAdShow(AdSdk.AdType.rewardVideo, "ks_ad_click", posName);
                reportClickEvent(posId, AdSdk.AdType.rewardVideo);
            }

            @Override
            public void onRewarded() {
                new EventTracker.EventBuilder("ks_ad_reward_done").put("ID", posName).build().send();
                Utils.postEvent(AdEventType.REWARD_VIDEO_COMPLETE);
            }

            @Override
            public void onClosed() {
                notifyVideoAdListener(AdSdk.AdType.rewardVideo, posId, posName);
                Utils.postEvent(AdEventType.REWARD_VIDEO_CLOSE);
            }
        });
    }

    @Override
    protected void showInterstitial(AdCallback callback, final String posId, final String posName) {
        KsVideoAd ad = (KsVideoAd) pollInterstitialAd(posId);
        if (ad == null) {
            notifyAdFailed(AdSdk.AdType.interstitial, posId, posName);
            return;
        }
        new EventTracker.EventBuilder("ks_ad_show").put("ID", posName).build().send();
        ad.show(Utils.getActivity(), new KsVideoAd.PlayListener() {
            @Override
            public void onShown() {
                notifyAdLoaded(AdSdk.AdType.interstitial, posId, posName);
                reportPlatformEvent(posName, impressionEventKey);
                reportImpressionEvent(posId, AdSdk.AdType.interstitial);
                Utils.postEvent(AdEventType.INTERSTITIAL_SHOW);
            }

            @Override
            public void onClicked() {
                reportFirstAdShow(AdSdk.AdType.interstitial, "ks_ad_click", posName);
                reportClickEvent(posId, AdSdk.AdType.interstitial);
            }

            @Override
            public void onRewarded() {

            }

            @Override
            public void onClosed() {
                notifyVideoAdListener(AdSdk.AdType.interstitial, posId, posName);
                Utils.postEvent(AdEventType.INTERSTITIAL_CLOSE);
            }
        });
    }

    @Override
    public void reportError(String message, String posName) {
        new EventTracker.EventBuilder("ks_ad_error").put("ID", (posName + "_" + message)).build().send();
    }

    @Override
    protected String getCurrentPlatform() {
        return kuaishouPlatform;
    }
}
