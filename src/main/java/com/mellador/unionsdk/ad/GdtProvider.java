package com.mellador.unionsdk.ad;

import android.content.Context;

import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;

/**
 * 广点通广告 (SKELETON: to be written)
 */
public class GdtProvider extends BaseAdManager {
    private AdManager.AdStateListener stateListener;

    public GdtProvider(Context context, String appId, AdManager.AdStateListener stateListener) {
        super(context);
        this.stateListener = stateListener;
    }

    public void updateConfig(Context context, String appId) {
    }

    public void loadBannerAd(Platform platform, AdLoadCallback callback, int basePrice) {
    }

    public void loadFeedAd(Platform platform, float width, float height, AdLoadCallback callback, int basePrice) {
    }

    public void loadSplashAd(Platform platform, AdLoadCallback callback, int basePrice) {
    }

    @Override
    protected void loadRewardVideoAd(Platform platform, AdLoadCallback adLoadCallback, int basePrice) {
    }

    @Override
    protected void loadInterstitialAd(Platform platform, AdLoadCallback adLoadCallback, int basePrice) {
    }

    @Override
    protected void showRewardVideo(AdCallback adCallback, String posId, String posName) {
    }

    @Override
    protected void showInterstitial(AdCallback adCallback, String posId, String posName) {
    }

    @Override
    protected String getCurrentPlatform() {
        return gdtPlatform;
    }
}
