package com.mellador.unionsdk.ad;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;

/**
 * 穿山甲渲染广告 (SKELETON: to be written)
 */
public abstract class BaseExpressAdManager extends BaseAdManager {
    protected TTNativeExpressAd ttBannerAd, ttFeedAd;
    protected boolean isCloseBanner, isCloseFeed;

    public BaseExpressAdManager(Context context, String appId, String appName) {
        super(context);
    }

    public void updateConfig(Context context, String appId, String appName) {
    }

    public void loadBannerAd(Platform platform, AdLoadCallback callback, int basePrice) {
    }

    public void loadFeedAd(Platform platform, float width, float height, int x, int y, AdLoadCallback callback, int basePrice) {
    }

    public void loadSplashAd(Platform platform, AdLoadCallback callback, int basePrice) {
    }

    protected void loadFeedAd(String posId, int width, int height) {
    }

    protected void showSplashAd(String posId, String posName) {
    }

    protected void showFeedView(View view, int width, int height, float x, float y) {
    }

    @Override
    protected void loadRewardVideoAd(Platform platform, AdLoadCallback adLoadCallback, int basePrice) {
    }

    @Override
    protected void loadInterstitialAd(Platform platform, AdLoadCallback adLoadCallback, int basePrice) {
    }

    @Override
    protected String getCurrentPlatform() {
        return pangolinPlatform;
    }
}
