package com.mellador.unionsdk.ad;

import android.content.Context;

import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;

/**
 * 快手广告 (SKELETON: to be written)
 */
public class KsProvider extends BaseAdManager {

    public KsProvider(Context context, String appId, String appName) {
        super(context);
    }

    public void updateConfig(Context context, String appId, String appName) {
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
        return kuaishouPlatform;
    }
}
