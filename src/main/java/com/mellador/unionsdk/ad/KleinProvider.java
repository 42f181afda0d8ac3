package com.mellador.unionsdk.ad;

import android.content.Context;

import com.klein.ads.KleinAd;
import com.klein.ads.KleinAds;
import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AdEventType;
import com.mellador.unionsdk.utils.EventTracker;
import com.mellador.unionsdk.utils.Utils;

/**
 * Klein广告：激励视频和插屏
 */
public class KleinProvider extends BaseAdManager {

    public KleinProvider(Context context, String appId) {
        super(context);
        KleinAds.init(context.getApplicationContext(), appId);
    }

    /**
     * 用新的appId重新初始化SDK
     */
    public void updateConfig(String appId) {
        KleinAds.init(context.getApplicationContext(), appId);
    }

    //获取激励广告
    @Override
    protected void loadRewardVideoAd(final Platform platform, final AdLoadCallback callback, final int basePrice) {
        new KleinAd(context, platform.posId, true, new KleinAd.Listener() {
            @Override
            public void onLoaded(KleinAd ad) {
                cacheRewardVideoAd(platform.posId, ad, basePrice, platform.biddingPrice);
                reportPlatformEvent(platform.posName, fillEventKey);
                reportFillEvent(platform.posId, AdSdk.AdType.rewardVideo);
                if (callback != null)
                    callback.onLoadComplete(platform, false);
            }

            @Override
            public void onFailed(String message) {
                reportError(message, platform.posName);
                if (callback != null)
                    callback.onLoadComplete(platform, true);
            }

            @Override
            public void onShown() {
                notifyAdLoaded(AdSdk.AdType.rewardVideo, platform.posId, platform.posName);
                reportPlatformEvent(platform.posName, impressionEventKey);
                reportImpressionEvent(platform.posId, AdSdk.AdType.rewardVideo);
                Utils.postEvent(AdEventType.REWARD_VIDEO_SHOW);
            }

            @Override
            public void onClicked() {
                reportFirstAdShow(AdSdk.AdType.rewardVideo, "klein_ad_click", platform.posName);
                reportClickEvent(platform.posId, AdSdk.AdType.rewardVideo);
            }

            @Override
            public void onRewarded() {
                new EventTracker.EventBuilder("klein_ad_reward_done").put("ID", platform.posName).build().send();
                Utils.postEvent(AdEventType.REWARD_VIDEO_COMPLETE);
            }

            @Override
            public void onClosed() {
                notifyVideoAdListener(AdSdk.AdType.rewardVideo, platform.posId, platform.posName);
                Utils.postEvent(AdEventType.REWARD_VIDEO_CLOSE);
            }
        }).load();
    }

    @Override
    protected void showRewardVideo(AdCallback callback, String posId, String posName) {
        KleinAd ad = (KleinAd) pollRewardVideoAd(posId);
        if (ad != null) {
            new EventTracker.EventBuilder("klein_ad_show").put("ID", posName).build().send();
            ad.show();
            return;
        }
        notifyAdFailed(AdSdk.AdType.rewardVideo, posId, posName);
    }

    @Override
    protected void loadInterstitialAd(final Platform platform, final AdLoadCallback callback, final int basePrice) {
        new KleinAd(context, platform.posId, false, new KleinAd.Listener() {
            @Override
            public void onLoaded(KleinAd ad) {
                cacheInterstitialAd(platform.posId, ad, basePrice, platform.biddingPrice);
                reportPlatformEvent(platform.posName, fillEventKey);
                reportFillEvent(platform.posId, AdSdk.AdType.interstitial);
                if (callback != null)
                    callback.onLoadComplete(platform, false);
            }

            @Override
            public void onFailed(String message) {
                reportError(message, platform.posName);
                if (callback != null)
                    callback.onLoadComplete(platform, true);
            }

            @Override
            public void onShown() {
                notifyAdLoaded(AdSdk.AdType.interstitial, platform.posId, platform.posName);
                reportPlatformEvent(platform.posName, impressionEventKey);
                reportImpressionEvent(platform.posId, AdSdk.AdType.interstitial);
                Utils.postEvent(AdEventType.INTERSTITIAL_SHOW);
            }

            @Override
            public void onClicked() {
                reportFirstAdShow(AdSdk.AdType.interstitial, "klein_ad_click", platform.posName);
                reportClickEvent(platform.posId, AdSdk.AdType.interstitial);
            }

            @Override
            public void onRewarded() {

            }

            @Override
            public void onClosed() {
                notifyVideoAdListener(AdSdk.AdType.interstitial, platform.posId, platform.posName);
                Utils.postEvent(AdEventType.INTERSTITIAL_CLOSE);
            }
        }).load();
    }

    @Override
    protected void showInterstitial(AdCallback callback, String posId, String posName) {
        KleinAd ad = (KleinAd) pollInterstitialAd(posId);
        if (ad != null) {
            new EventTracker.EventBuilder("klein_ad_show").put("ID", posName).build().send();
            ad.show();
            return;
        }
        notifyAdFailed(AdSdk.AdType.interstitial, posId, posName);
    }

    @Override
    public void reportError(String message, String posName) {
        new EventTracker.EventBuilder("klein_ad_error").put("ID", (posName + "_" + message)).build().send();
    }

    @Override
    protected String getCurrentPlatform() {
        return kleinPlatform;
    }
}
