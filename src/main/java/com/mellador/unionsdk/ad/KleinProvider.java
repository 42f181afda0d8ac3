package com.mellador.unionsdk.ad;

import android.content.Context;

import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;

/**
 * Klein广告 (SKELETON: to be written)
 */
public class KleinProvider extends BaseAdManager {

    public KleinProvider(Context context, String appId) {
        super(context);
    }

    public void updateConfig(String appId) {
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
        return kleinPlatform;
    }
}
