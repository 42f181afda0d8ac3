/*
 * Contract each ad-vendor provider meets: it loads ads for a platform and reports through
 * AdLoadCallback, counts and exposes its bidding cache per posId, shows each ad type by posId and
 * name through AdCallback, and closes or destroys banners and feeds.
 */
package com.mellador.unionsdk.interfaces;

import com.mellador.unionsdk.ad.AdSdk.AdType;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Platform;

import java.util.HashMap;
import java.util.List;

/**
 * 广告平台控制接口
 */
public interface AdController {
    /**
     * Keyed by posId, for the numeric value of an ad type.
     */
    HashMap<String, List<AdModel>> getBiddingAds(int adType);

    void load(Platform platform, AdLoadCallback adLoadCallback, int basePrice, AdType adType);

    int getCachedAdCount(String posId, AdType adType);

    void displayRewardVideo(AdCallback adCallback, String posId, String posName);

    void displayInterstitial(AdCallback adCallback, String posId, String posName);

    void displayBanner(AdCallback adCallback, String posId, String posName);

    void displaySplash(AdCallback adCallback, String posId, String posName);

    void displayFeed(AdCallback adCallback, String posId, int x, int y, String posName);

    void destroyBanner();

    void destroyFeed();

    void preload(Platform platform, AdLoadCallback adLoadCallback);

    void closeBanner(String posId, String posName, boolean isDestroy);

    void closeFeed(String posId, String posName, boolean isDestroy);
}
