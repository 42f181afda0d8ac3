package com.mellador.unionsdk.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.CsjSdk;
import com.bytedance.sdk.openadsdk.CsjSplashAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mellador.unionsdk.ad.AdSdk.AdType;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.EventTracker;

/**
 * 穿山甲渲染广告
 * <p>
 * Loads CSJ banners, feeds and splashes into pendingAds and reward / full-screen videos into the
 * price caches. Each ad's listener is set when it loads, so it knows its platform.
 * ExpressAdManager does the showing and closing on top of this class.
 */
public abstract class BaseExpressAdManager extends BaseAdManager {
    protected TTNativeExpressAd ttBannerAd, ttFeedAd;
    protected boolean isCloseBanner, isCloseFeed;

    /**
     * Initialises the CSJ SDK; updateConfig repeats this with new ids.
     */
    public BaseExpressAdManager(Context context, String appId, String appName) {
        super(context);
        CsjSdk.init(context, appId, appName);
    }

    public void updateConfig(Context context, String appId, String appName) {
        CsjSdk.init(context, appId, appName);
    }

    public void loadBannerAd(Platform platform, AdLoadCallback callback, int basePrice) {
        loadExpressAd(platform, callback, basePrice, AdType.banner);
    }

    public void loadFeedAd(Platform platform, float width, float height, int x, int y, AdLoadCallback callback, int basePrice) {
        loadExpressAd(platform, callback, basePrice, AdType.feed);
    }

    //banner和信息流：渲染成功后放入对应容器
    private void loadExpressAd(final Platform platform, final AdLoadCallback callback, final int basePrice, final AdType type) {
        // When startLoad refuses, the CSJ SDK is never asked for an ad.
        if (!startLoad(platform, callback, basePrice, type)) {
            return;
        }
        CsjSdk.loadExpressAd(context, platform.posId, new CsjSdk.LoadListener<TTNativeExpressAd>() {
            @Override
            public void onLoaded(final TTNativeExpressAd ad) {
                // Set before onAdFilled, so the listener is already in place when a later render()
                // call finishes.
                ad.setRenderListener(new TTNativeExpressAd.RenderListener() {
                    @Override
                    public void onRendered(View view) {
                        if (type == AdType.banner) {
                            // a banner closed while it rendered stays off screen
                            if (isCloseBanner || ad != ttBannerAd) {
                                return;
                            }
                            bottomContainer.removeAllViews();
                            bottomContainer.addView(view);
                        } else {
                            // A feed closed while it rendered, or replaced by a newer feed, is not
                            // placed on screen.
                            if (isCloseFeed || ad != ttFeedAd) {
                                return;
                            }
                            // Zero sizes mean wrap content, and zero x and y place the feed
                            // centred at the bottom.
                            showFeedView(view, 0, 0, 0, 0);
                        }
                        // Reached only when the view was really placed, so shows are counted once
                        // per placed view.
                        onAdShown(type, platform.posId, platform.posName);
                        reportFirstAdShow(type, "union_ad_show", platform.posName);
                    }

                    @Override
                    public void onClicked() {
                        // Each click is reported twice: once per platform and once through
                        // reportClickEvent.
                        reportPlatformEvent(platform.posName, clickEventKey);
                        reportClickEvent(platform.posId, type);
                    }
                });
                onAdFilled(type, platform, ad, basePrice, callback);
            }

            @Override
            public void onFailed(String message) {
                onAdLoadFailed(platform, callback, message);
            }
        });
    }

    /**
     * Renders the preloaded feed ad of the position; it stays queued until closeFeed destroys it.
     */
    protected void loadFeedAd(String posId, int width, int height) {
        // getPendingAd with false leaves the ad in the queue. A missing ad is reported as a
        // failure with an empty posName.
        ttFeedAd = (TTNativeExpressAd) getPendingAd(posId, false);
        if (ttFeedAd == null) {
            notifyAdFailed(AdType.feed, posId, "");
            return;
        }
        ttFeedAd.render();
    }

    /**
     * Puts the feed view into centerContainer, width x height in px when above 0. With x and y
     * both 0 or less it sits centred at the bottom, otherwise at x, y.
     */
    protected void showFeedView(View view, int width, int height, float x, float y) {
        // Checked again because the view can arrive after the feed has been closed.
        if (isCloseFeed) {
            return;
        }
        // Clearing first keeps at most one feed in the container.
        centerContainer.removeAllViews();
        centerContainer.addView(view, new FrameLayout.LayoutParams(
                width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        placeFeed(x, y);
    }

    public void loadSplashAd(final Platform platform, final AdLoadCallback callback, final int basePrice) {
        if (!startLoad(platform, callback, basePrice, AdType.splash)) {
            return;
        }
        CsjSdk.loadSplashAd(context, platform.posId, new CsjSdk.LoadListener<CsjSplashAd>() {
            @Override
            public void onLoaded(CsjSplashAd ad) {
                onAdFilled(AdType.splash, platform, ad, basePrice, callback);
            }

            @Override
            public void onFailed(String message) {
                onAdLoadFailed(platform, callback, message);
            }
        });
    }

    protected void showSplashAd(final String posId, final String posName) {
        // Polling takes the splash out of the queue, so each splash is shown at most once.
        CsjSplashAd ad = (CsjSplashAd) pollPendingAd(posId);
        if (ad == null) {
            notifyAdFailed(AdType.splash, posId, posName);
            return;
        }
        // Set at show time so the callbacks carry this show's posId and posName.
        ad.setListener(new CsjSplashAd.SplashListener() {
            @Override
            public void onShown() {
                onAdShown(AdType.splash, posId, posName);
                reportFirstAdShow(AdType.splash, "union_ad_show", posName);
            }

            @Override
            public void onFinished() {
                // May be null when no caller registered a splash callback.
                if (splashListener != null) {
                    splashListener.onAdClose(posId, posName);
                }
            }
        });
        ad.show(contentView);
    }

    @Override
    protected void loadRewardVideoAd(final Platform platform, final AdLoadCallback callback, final int basePrice) {
        CsjSdk.loadRewardVideoAd(platform.posId, new CsjSdk.LoadListener<TTRewardVideoAd>() {
            @Override
            public void onLoaded(TTRewardVideoAd ad) {
                // The listener is bound at load time so it knows which platform the video came
                // from.
                ad.setListener(videoListener(platform, AdType.rewardVideo));
                onAdFilled(AdType.rewardVideo, platform, ad, basePrice, callback);
            }

            @Override
            public void onFailed(String message) {
                onAdLoadFailed(platform, callback, message);
            }
        });
    }

    @Override
    protected void loadInterstitialAd(final Platform platform, final AdLoadCallback callback, final int basePrice) {
        CsjSdk.loadFullScreenVideoAd(platform.posId, new CsjSdk.LoadListener<TTFullScreenVideoAd>() {
            @Override
            public void onLoaded(TTFullScreenVideoAd ad) {
                ad.setListener(videoListener(platform, AdType.interstitial));
                onAdFilled(AdType.interstitial, platform, ad, basePrice, callback);
            }

            @Override
            public void onFailed(String message) {
                onAdLoadFailed(platform, callback, message);
            }
        });
    }

    //激励视频和全屏视频的播放回调
    private CsjSdk.VideoListener videoListener(final Platform platform, final AdType type) {
        return new CsjSdk.VideoListener() {
            @Override
            public void onShown() {
                onAdShown(type, platform.posId, platform.posName);
            }

            @Override
            public void onRewarded() {
                onVideoRewarded("union_ad_reward_done", platform.posName);
            }

            @Override
            public void onClosed() {
                onVideoClosed(type, platform.posId, platform.posName);
            }
        };
    }

    @Override
    public void reportError(String message, String posName) {
        // The ID joins the position name and message, so "p1" and "timeout" give "p1_timeout".
        new EventTracker.EventBuilder("union_ad_error").put("ID", (posName + "_" + message)).build().send();
    }

    @Override
    protected String getCurrentPlatform() {
        return pangolinPlatform;
    }
}
