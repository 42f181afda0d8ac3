/*
 * Adapts the ViewAd, SplashAd and VideoAd classes of GdtSdk to BaseAdManager. Banner, feed and
 * splash share loadViewAd, whose listener forwards load, show, click and close results to the base
 * class. Reward video and interstitial share loadVideoAd. At display time banner and feed ads are
 * read from the base pending cache without removal and kept in bannerAd or feedAd until dropped,
 * while splash, reward and interstitial ads are polled out. When the SDK closes a banner or feed
 * itself, stateListener is told to reset that slot.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.gdt.ads.GdtSdk;
import com.gdt.ads.SplashAd;
import com.gdt.ads.VideoAd;
import com.gdt.ads.ViewAd;
import com.mellador.unionsdk.ad.AdSdk.AdType;
import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.EventTracker;

/**
 * 广点通广告
 */
public class GdtProvider extends BaseAdManager {
    /**
     * reset(false) is called for a banner the SDK closed and reset(true) for a feed; splash closes
     * don't reach it.
     */
    private AdManager.AdStateListener stateListener;
    //正在展示的banner和信息流
    private ViewAd bannerAd, feedAd;

    public GdtProvider(Context context, String appId, AdManager.AdStateListener stateListener) {
        super(context);
        this.stateListener = stateListener;
        GdtSdk.start(context.getApplicationContext(), appId);
    }

    /**
     * Only restarts the SDK with the new app id; cached ads and the on-screen bannerAd and feedAd
     * are left as they are.
     */
    public void updateConfig(Context context, String appId) {
        GdtSdk.start(context.getApplicationContext(), appId);
    }

    /**
     * Banners span the full width and take the height of their content.
     */
    public void loadBannerAd(Platform platform, AdLoadCallback callback, int basePrice) {
        loadViewAd(new ViewAd(context, platform.posId, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                AdType.banner, platform, callback, basePrice);
    }

    public void loadFeedAd(Platform platform, float width, float height, AdLoadCallback callback, int basePrice) {
        // 未指定尺寸时宽度铺满，高度自适应
        loadViewAd(new ViewAd(context, platform.posId, width > 0 ? (int) width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? (int) height : ViewGroup.LayoutParams.WRAP_CONTENT), AdType.feed, platform, callback, basePrice);
    }

    public void loadSplashAd(Platform platform, AdLoadCallback callback, int basePrice) {
        // SplashAd goes through the same ViewAd path, so its callbacks are the ones set in
        // loadViewAd.
        loadViewAd(new SplashAd(context, platform.posId), AdType.splash, platform, callback, basePrice);
    }

    /**
     * banner、信息流、开屏共用：填充后放入pendingAds
     */
    private void loadViewAd(final ViewAd ad, final AdType type, final Platform platform, final AdLoadCallback callback, final int basePrice) {
        // If the base class's startLoad refuses the request, the ad object is dropped without a
        // listener and without loading.
        if (!startLoad(platform, callback, basePrice, type)) {
            return;
        }
        ad.setListener(new ViewAd.Listener() {
            @Override
            public void onLoaded() {
                onAdFilled(type, platform, ad, basePrice, callback);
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
            public void onShowFailed(String message) {
                // 展示时拉取内容失败：丢弃该广告，由AdManager重新选择
                reportError(message, platform.posName);
                // The ad leaves the cache and the bannerAd or feedAd field before the failure is
                // reported, so a new selection can't pick up this ad again.
                dropAd(platform.posId, ad);
                notifyAdFailed(type, platform.posId, platform.posName);
            }

            @Override
            public void onClicked() {
                // A click sends the vendor click event through reportFirstAdShow and then the
                // generic click report.
                reportFirstAdShow(type, "tsa_ad_click", platform.posName);
                reportClickEvent(platform.posId, type);
            }

            @Override
            public void onClosed() {
                // SDK自己关闭了广告
                dropAd(platform.posId, ad);
                // A closed splash is only dropped; no slot reset follows.
                if (type == AdType.banner) {
                    stateListener.reset(false);
                } else if (type == AdType.feed) {
                    stateListener.reset(true);
                }
            }
        });
        ad.load();
    }

    // 移出缓存并移除视图
    private void dropAd(String posId, ViewAd ad) {
        removePendingAd(posId, ad);
        ad.destroy();
        if (ad == bannerAd) {
            bannerAd = null;
        }
        if (ad == feedAd) {
            feedAd = null;
        }
    }

    @Override
    public void displayBanner(AdCallback adCallback, String posId, String posName) {
        // The listener is replaced on each call, so later banner callbacks go to the latest
        // caller.
        bannerRequested = false;
        bannerListener = adCallback;
        bottomContainer.setVisibility(View.VISIBLE);
        // With nothing cached for posId, bannerAd stays null and no callback is made here.
        if (bannerAd == null) {
            // 关闭并销毁前广告留在缓存中
            bannerAd = (ViewAd) getPendingAd(posId, false);
            if (bannerAd != null) {
                bannerAd.show(bottomContainer);
            }
        } else {
            // A banner hidden by closeBanner(false) is still attached, so making the container
            // visible is enough and loaded is reported again.
            notifyAdLoaded(AdType.banner, posId, posName);
        }
    }

    @Override
    public void closeBanner(String posId, String posName, boolean isDestroy) {
        // Destroying drops the ad and empties the container; hiding keeps bannerAd so the next
        // displayBanner reuses it.
        if (isDestroy) {
            if (bannerAd != null) {
                dropAd(posId, bannerAd);
            }
            bottomContainer.removeAllViews();
        } else {
            bottomContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayFeed(AdCallback adCallback, String posId, int x, int y, String posName) {
        feedRequested = false;
        feedListener = adCallback;
        centerContainer.setVisibility(View.VISIBLE);
        // x、y都不大于0时底部居中，否则放在(x, y)
        placeFeed(x, y);
        // Same reuse rule as banners: a feed kept in feedAd after a hide is shown again without
        // another cache lookup.
        if (feedAd == null) {
            feedAd = (ViewAd) getPendingAd(posId, false);
            if (feedAd != null) {
                feedAd.show(centerContainer);
            }
        } else {
            notifyAdLoaded(AdType.feed, posId, posName);
        }
    }

    @Override
    public void closeFeed(String posId, String posName, boolean isDestroy) {
        // Mirrors closeBanner for the center container and feedAd.
        if (isDestroy) {
            if (feedAd != null) {
                dropAd(posId, feedAd);
            }
            centerContainer.removeAllViews();
        } else {
            centerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void displaySplash(AdCallback adCallback, String posId, String posName) {
        splashListener = adCallback;
        splashRequested = false;
        // 开屏盖在内容之上
        SplashAd splashAd = (SplashAd) pollPendingAd(posId);
        if (splashAd != null) {
            splashAd.show(contentView);
            return;
        }
        // An empty cache is reported as a splash failure straight away.
        notifyAdFailed(AdType.splash, posId, posName);
    }

    @Override
    protected void loadRewardVideoAd(Platform platform, AdLoadCallback adLoadCallback, int basePrice) {
        loadVideoAd(AdType.rewardVideo, platform, adLoadCallback, basePrice);
    }

    @Override
    protected void loadInterstitialAd(Platform platform, AdLoadCallback adLoadCallback, int basePrice) {
        loadVideoAd(AdType.interstitial, platform, adLoadCallback, basePrice);
    }

    /**
     * 激励视频、插屏共用：填充后按价格缓存
     */
    private void loadVideoAd(final AdType type, final Platform platform, final AdLoadCallback callback, final int basePrice) {
        // Unlike loadViewAd, no startLoad check runs before a video load.
        final VideoAd ad = new VideoAd(context, platform.posId);
        ad.setListener(new VideoAd.Listener() {
            @Override
            public void onLoaded() {
                onAdFilled(type, platform, ad, basePrice, callback);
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
                reportFirstAdShow(type, "tsa_ad_click", platform.posName);
                reportClickEvent(platform.posId, type);
            }

            @Override
            public void onCompleted() {
                // Completion grants a reward only for reward videos; a finished interstitial
                // triggers nothing here.
                if (type == AdType.rewardVideo) {
                    onVideoRewarded("tsa_ad_reward_done", platform.posName);
                }
            }

            @Override
            public void onClosed() {
                onVideoClosed(type, platform.posId, platform.posName);
            }
        });
        ad.load();
    }

    @Override
    protected void showRewardVideo(AdCallback adCallback, String posId, String posName) {
        // Polling removes the ad from the reward cache; a null result becomes a failure in
        // showVideoAd.
        showVideoAd((VideoAd) pollRewardVideoAd(posId), AdType.rewardVideo, posId, posName);
    }

    @Override
    protected void showInterstitial(AdCallback adCallback, String posId, String posName) {
        showVideoAd((VideoAd) pollInterstitialAd(posId), AdType.interstitial, posId, posName);
    }

    private void showVideoAd(VideoAd ad, AdType type, String posId, String posName) {
        if (ad != null) {
            // Sent right before ad.show(), apart from the onShown callback that fires once the SDK
            // displays the ad.
            new EventTracker.EventBuilder("tsa_ad_show").put("ID", posName).build().send();
            ad.show();
            return;
        }
        notifyAdFailed(type, posId, posName);
    }

    @Override
    public void reportError(String message, String posName) {
        // The ID joins position name and message with an underscore, e.g. "p1" and "no fill" give
        // "p1_no fill".
        new EventTracker.EventBuilder("tsa_ad_error").put("ID", (posName + "_" + message)).build().send();
    }

    @Override
    protected String getCurrentPlatform() {
        return gdtPlatform;
    }
}
