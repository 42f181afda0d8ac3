/*
 * Adapts the MtgSdk classes to BaseAdManager for banner, splash, reward video and interstitial.
 * Each load builds an SDK object, attaches an MtgAdListener that forwards results to the base
 * class, and starts loading. Banner and splash loads send their own request events first. A loaded
 * banner stays in the pending cache while bannerView holds the one on screen, whereas splash and
 * video ads are polled out of their caches when shown. preload takes the splash path with the
 * platform's own basePrice.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.EventTracker;
import com.mtg.ads.MtgAdListener;
import com.mtg.ads.MtgBannerView;
import com.mtg.ads.MtgSdk;
import com.mtg.ads.MtgSplashAd;
import com.mtg.ads.MtgVideoAd;

/**
 * MTG广告
 */
public class MtgProvider extends BaseAdManager {
    /**
     * Receives reset(false) when the SDK closes a banner on its own.
     */
    private AdManager.AdStateListener stateListener;
    //正在展示的banner
    private MtgBannerView bannerView;

    public MtgProvider(Context context, String appId, String appKey, AdManager.AdStateListener stateListener) {
        super(context);
        this.stateListener = stateListener;
        // Starts the SDK with the application context, app id and app key; updateConfig repeats
        // the call with new values.
        MtgSdk.init(context.getApplicationContext(), appId, appKey);
    }

    public void updateConfig(Context context, String appId, String appKey) {
        MtgSdk.init(context.getApplicationContext(), appId, appKey);
    }

    public void loadBannerAd(final Platform platform, final AdLoadCallback callback, final int basePrice) {
        // Request events are sent here before the view is created or loaded.
        reportPlatformEvent(platform.posName, requestEventKey);
        reportRequestEvent(platform.posId, AdSdk.AdType.banner);
        final MtgBannerView view = new MtgBannerView(context, platform.posId);
        view.setListener(new MtgAdListener() {
            @Override
            public void onLoaded() {
                onAdFilled(AdSdk.AdType.banner, platform, view, basePrice, callback);
            }

            @Override
            public void onLoadFailed(String message) {
                onAdLoadFailed(platform, callback, message);
            }

            @Override
            public void onShown() {
                onAdShown(AdSdk.AdType.banner, platform.posId, platform.posName);
            }

            // Removing first means bannerView and the cache no longer hold this view when the
            // failure is reported.
            @Override
            public void onShowFailed(String message) {
                reportError(message, platform.posName);
                // 展示失败的banner丢弃，AdManager重新选择平台
                removeBannerView(platform.posId);
                notifyAdFailed(AdSdk.AdType.banner, platform.posId, platform.posName);
            }

            @Override
            public void onClicked() {
                reportFirstAdShow(AdSdk.AdType.banner, "mtg_ad_click", platform.posName);
                reportClickEvent(platform.posId, AdSdk.AdType.banner);
            }

            @Override
            public void onClosed() {
                // 用户在SDK里关掉了banner
                removeBannerView(platform.posId);
                // Clears the banner slot after the view has been destroyed and detached.
                stateListener.reset(false);
            }
        });
        view.load();
    }

    /**
     * The callback comes before the platform here, the reverse of loadBannerAd.
     */
    public void loadSplashAd(final AdLoadCallback callback, final Platform platform, final int basePrice) {
        reportPlatformEvent(platform.posName, requestEventKey);
        reportRequestEvent(platform.posId, AdSdk.AdType.splash);
        // Built from the position id alone, without a Context.
        final MtgSplashAd splashAd = new MtgSplashAd(platform.posId);
        splashAd.setListener(new MtgAdListener() {
            @Override
            public void onLoaded() {
                onAdFilled(AdSdk.AdType.splash, platform, splashAd, basePrice, callback);
            }

            @Override
            public void onLoadFailed(String message) {
                onAdLoadFailed(platform, callback, message);
            }

            @Override
            public void onShown() {
                onAdShown(AdSdk.AdType.splash, platform.posId, platform.posName);
            }

            @Override
            public void onClicked() {
                reportFirstAdShow(AdSdk.AdType.splash, "mtg_ad_click", platform.posName);
                reportClickEvent(platform.posId, AdSdk.AdType.splash);
            }
        });
        splashAd.load();
    }

    //MTG预加载开屏
    @Override
    public void preload(Platform platform, AdLoadCallback adLoadCallback) {
        // The price comes from the platform itself rather than from a caller-supplied base price.
        loadSplashAd(adLoadCallback, platform, platform.basePrice);
    }

    @Override
    public void displayBanner(AdCallback adCallback, String posId, String posName) {
        bannerRequested = false;
        bannerListener = adCallback;
        bottomContainer.setVisibility(View.VISIBLE);
        // A banner hidden by closeBanner(false) is still attached, so only loaded is reported
        // again.
        if (bannerView == null) {
            // 先不移出缓存，关闭并销毁时再移除
            bannerView = (MtgBannerView) getPendingAd(posId, false);
            if (bannerView != null) {
                // 加到界面后banner自己拉取内容，回调onShown或onShowFailed
                bottomContainer.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            notifyAdLoaded(AdSdk.AdType.banner, posId, posName);
        }
    }

    @Override
    public void closeBanner(String posId, String posName, boolean isDestroy) {
        // Hiding keeps bannerView for reuse; if the container is null, a hide does nothing.
        if (isDestroy) {
            removeBannerView(posId);
        } else if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }
    }

    /**
     * With no bannerView this only empties the container; otherwise the view is uncached,
     * destroyed and cleared, so the next displayBanner reads the cache again.
     */
    private void removeBannerView(String posId) {
        if (bannerView != null) {
            removePendingAd(posId, bannerView);
            bannerView.destroy();
            bannerView = null;
        }
        if (bottomContainer != null) {
            bottomContainer.removeAllViews();
        }
    }

    @Override
    public void displaySplash(AdCallback adCallback, String posId, String posName) {
        splashListener = adCallback;
        splashRequested = false;
        // The splash is polled before contentView is checked, so with no content view it is
        // discarded and a failure is reported.
        MtgSplashAd splashAd = (MtgSplashAd) pollPendingAd(posId);
        if (splashAd != null && contentView != null) {
            splashAd.show(contentView);
            return;
        }
        notifyAdFailed(AdSdk.AdType.splash, posId, posName);
    }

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
        // The second argument is true for reward video and false for interstitial.
        final MtgVideoAd videoAd = new MtgVideoAd(platform.posId, type == AdSdk.AdType.rewardVideo);
        videoAd.setListener(new MtgAdListener() {
            @Override
            public void onLoaded() {
                onAdFilled(type, platform, videoAd, basePrice, callback);
            }

            @Override
            public void onLoadFailed(String message) {
                onAdLoadFailed(platform, callback, message);
            }

            @Override
            public void onShown() {
                onAdShown(type, platform.posId, platform.posName);
            }

            @Override
            public void onClicked() {
                reportFirstAdShow(type, "mtg_ad_click", platform.posName);
                reportClickEvent(platform.posId, type);
            }

            @Override
            public void onRewarded() {
                // Rewards are granted only for reward videos; an interstitial's reward callback is
                // ignored.
                if (type == AdSdk.AdType.rewardVideo) {
                    onVideoRewarded("mtg_ad_reward_done", platform.posName);
                }
            }

            @Override
            public void onClosed() {
                onVideoClosed(type, platform.posId, platform.posName);
            }
        });
        videoAd.load();
    }

    @Override
    protected void showRewardVideo(AdCallback adCallback, String posId, String posName) {
        showVideoAd((MtgVideoAd) pollRewardVideoAd(posId), AdSdk.AdType.rewardVideo, posId, posName);
    }

    @Override
    protected void showInterstitial(AdCallback adCallback, String posId, String posName) {
        showVideoAd((MtgVideoAd) pollInterstitialAd(posId), AdSdk.AdType.interstitial, posId, posName);
    }

    private void showVideoAd(MtgVideoAd videoAd, AdSdk.AdType type, String posId, String posName) {
        // Both a cached ad and isReady() are needed; a polled ad that isn't ready is not shown and
        // a failure is reported.
        if (videoAd != null && videoAd.isReady()) {
            new EventTracker.EventBuilder("mtg_ad_show").put("ID", posName).build().send();
            videoAd.show();
            return;
        }
        notifyAdFailed(type, posId, posName);
    }

    @Override
    public void reportError(String message, String posName) {
        // ID is position name and message joined by an underscore, e.g. "p1_no fill".
        new EventTracker.EventBuilder("mtg_ad_error").put("ID", (posName + "_" + message)).build().send();
    }

    @Override
    protected String getCurrentPlatform() {
        return mtgPlatform;
    }
}
