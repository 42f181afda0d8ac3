package com.mellador.unionsdk.ad;

import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mellador.unionsdk.ad.AdSdk.AdType;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AdEventType;
import com.mellador.unionsdk.utils.EventTracker;
import com.mellador.unionsdk.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 穿山甲渲染广告
 * <p>
 * Loads CSJ express banners and feeds, splashes, reward videos and full-screen videos. Banner, feed
 * and splash ads wait in pendingAds; reward and full-screen videos in the price caches. Every
 * SDK listener is set when its ad loads, so it knows the platform (position id and name) the ad
 * belongs to. ExpressAdManager does the showing and closing on top of this class.
 */
public abstract class BaseExpressAdManager extends BaseAdManager {
    /** Sent once per display request of a banner, feed or splash, through reportFirstAdShow. */
    private static final String SHOW_EVENT = "union_ad_show";
    /** How long a splash load may take before the SDK gives up, in ms. */
    private static final int SPLASH_LOAD_TIMEOUT_MS = 3000;

    protected TTNativeExpressAd ttBannerAd, ttFeedAd;
    protected boolean isCloseBanner, isCloseFeed;

    private TTAdNative adNative;
    /** Position names by position id, learnt at load, for calls that only get the id. */
    private final HashMap<String, String> posNames = new HashMap<>();
    /** The size asked for by the feed show under way, in px; 0 or less means the view's own. */
    private int feedShowWidth, feedShowHeight;

    public BaseExpressAdManager(Context context, String appId, String appName) {
        super(context);
        startSdk(context, appId, appName);
    }

    /**
     * Starts the SDK again with the new app id and name.
     */
    public void updateConfig(Context context, String appId, String appName) {
        this.context = context;
        startSdk(context, appId, appName);
    }

    /**
     * Besides the containers, keeps the feed container where it was put: a position given with
     * setX/setY (gravity 0) is measured from the container's laid-out left and top, which move
     * when the gravity changes, so after each layout the container is put back at that position;
     * placed by gravity, it gets no offset.
     */
    @Override
    public void start() {
        super.start();
        if (Utils.getActivity() != null) {
            Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (centerContainer != null) {
                        centerContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                ViewGroup.LayoutParams params = v.getLayoutParams();
                                if (params instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) params).gravity == 0) {
                                    v.setTranslationX(v.getTranslationX() + oldLeft - left);
                                    v.setTranslationY(v.getTranslationY() + oldTop - top);
                                } else {
                                    v.setTranslationX(0);
                                    v.setTranslationY(0);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void startSdk(Context context, String appId, String appName) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TTAdSdk.init(app, new TTAdConfig.Builder().appId(appId).appName(appName).build());
        adNative = TTAdSdk.getAdManager().createAdNative(app);
    }

    // ---------------------------------------------------------------- banner

    /**
     * Loads an express banner of the configured banner size into pendingAds. Its render listener,
     * set here, is what shows it when ExpressAdManager.displayBanner renders it.
     */
    public void loadBannerAd(final Platform platform, final AdLoadCallback callback, final int basePrice) {
        if (!startLoad(platform, callback, basePrice, AdType.banner)) {
            return;
        }
        final long startTime = SystemClock.uptimeMillis();
        float[] size = expressSize(AdManager.getInstance().getBannerWidth(), AdManager.getInstance().getBannerHeight(), 100f / 640f);
        AdSlot slot = new AdSlot.Builder().setCodeId(platform.posId).setAdCount(1)
                .setExpressViewAcceptedSize(size[0], size[1]).build();
        adNative.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loadFailed(platform, callback, startTime, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    loadFailed(platform, callback, startTime, "no ad");
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                bindBanner(ad, platform);
                enqueuePendingAd(platform.posId, ad, basePrice);
                loaded(platform, callback, startTime, AdType.banner);
            }
        });
    }

    private void bindBanner(final TTNativeExpressAd ad, final Platform platform) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                reportClick(platform, AdType.banner);
            }

            @Override
            public void onAdShow(View view, int type) {
                // Shown is reported at render success, when the view goes on screen.
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                if (ad != ttBannerAd) {
                    return;
                }
                // The ad that failed is dropped, so the next display takes a fresh one.
                reportError(message, platform.posName);
                removePendingAd(platform.posId, ad);
                ad.destroy();
                ttBannerAd = null;
                notifyAdFailed(AdType.banner, platform.posId, platform.posName);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // A banner hidden while it rendered stays off screen.
                if (ad != ttBannerAd || isCloseBanner || bottomContainer == null) {
                    return;
                }
                detach(view);
                bottomContainer.removeAllViews();
                float bannerWidth = AdManager.getInstance().getBannerWidth();
                float bannerHeight = AdManager.getInstance().getBannerHeight();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        bannerWidth > 0 ? (int) bannerWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                        bannerHeight > 0 ? (int) bannerHeight : ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL);
                bottomContainer.addView(view, params);
                notifyAdLoaded(AdType.banner, platform.posId, platform.posName);
                reportShown(platform, AdType.banner);
            }
        });
        if (Utils.getActivity() != null) {
            ad.setDislikeCallback(Utils.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // The user closed the banner with the SDK's own button: it goes as on a close
                    // with destroy.
                    if (ad == ttBannerAd) {
                        closeBanner(platform.posId, platform.posName, true);
                    } else {
                        removePendingAd(platform.posId, ad);
                        ad.destroy();
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    // ---------------------------------------------------------------- feed

    /**
     * Loads an express feed ad into pendingAds. width and height are in px (0 or less: the
     * screen's width and a height of the SDK's choosing); x and y are where it shows, with 0 or
     * less meaning centred at the bottom.
     */
    public void loadFeedAd(final Platform platform, float width, float height, final int x, final int y, final AdLoadCallback callback, final int basePrice) {
        if (!startLoad(platform, callback, basePrice, AdType.feed)) {
            return;
        }
        final long startTime = SystemClock.uptimeMillis();
        float[] size = expressSize(width, height, 0);
        AdSlot slot = new AdSlot.Builder().setCodeId(platform.posId).setAdCount(1)
                .setExpressViewAcceptedSize(size[0], size[1]).build();
        adNative.loadNativeExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loadFailed(platform, callback, startTime, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    loadFailed(platform, callback, startTime, "no ad");
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                bindFeed(ad, platform, x, y);
                enqueuePendingAd(platform.posId, ad, basePrice);
                loaded(platform, callback, startTime, AdType.feed);
            }
        });
    }

    private void bindFeed(final TTNativeExpressAd ad, final Platform platform, final int x, final int y) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                reportClick(platform, AdType.feed);
            }

            @Override
            public void onAdShow(View view, int type) {
                // Shown is reported at render success, when the view goes on screen.
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                if (ad != ttFeedAd) {
                    return;
                }
                reportError(message, platform.posName);
                removePendingAd(platform.posId, ad);
                ad.destroy();
                ttFeedAd = null;
                notifyAdFailed(AdType.feed, platform.posId, platform.posName);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (ad != ttFeedAd || isCloseFeed || centerContainer == null) {
                    return;
                }
                showFeedView(view, feedShowWidth, feedShowHeight, x, y);
                notifyAdLoaded(AdType.feed, platform.posId, platform.posName);
                reportShown(platform, AdType.feed);
            }
        });
    }

    /**
     * Takes the preloaded feed ad of the position (it stays queued until closeFeed destroys it)
     * and renders it; its render listener shows it. With none preloaded, the show fails.
     */
    protected void loadFeedAd(String posId, int width, int height) {
        TTNativeExpressAd ad = (TTNativeExpressAd) getPendingAd(posId, false);
        if (ad == null) {
            notifyAdFailed(AdType.feed, posId, posName(posId));
            return;
        }
        ttFeedAd = ad;
        feedShowWidth = width;
        feedShowHeight = height;
        ad.render();
    }

    /**
     * Puts the rendered feed view into centerContainer, sized width x height in px where those are
     * above 0. With x and y both 0 or less the container sits centred at the bottom, otherwise at
     * x, y. Nothing is shown once the feed has been closed.
     */
    protected void showFeedView(View view, int width, int height, float x, float y) {
        if (isCloseFeed || centerContainer == null) {
            return;
        }
        detach(view);
        centerContainer.removeAllViews();
        centerContainer.addView(view, new FrameLayout.LayoutParams(
                width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) centerContainer.getLayoutParams();
        if (x <= 0 && y <= 0) {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            centerContainer.setTranslationX(0);
            centerContainer.setTranslationY(0);
        } else {
            params.gravity = 0;
            centerContainer.setX(x);
            centerContainer.setY(y);
        }
        centerContainer.setLayoutParams(params);
        centerContainer.setVisibility(View.VISIBLE);
    }

    // ---------------------------------------------------------------- splash

    /**
     * Loads a full-screen splash into pendingAds.
     */
    public void loadSplashAd(final Platform platform, final AdLoadCallback callback, final int basePrice) {
        if (!startLoad(platform, callback, basePrice, AdType.splash)) {
            return;
        }
        final long startTime = SystemClock.uptimeMillis();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        AdSlot slot = new AdSlot.Builder().setCodeId(platform.posId).setAdCount(1)
                .setImageAcceptedSize(metrics.widthPixels, metrics.heightPixels).build();
        adNative.loadSplashAd(slot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                loadFailed(platform, callback, startTime, message);
            }

            @Override
            public void onTimeout() {
                loadFailed(platform, callback, startTime, "timeout");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    loadFailed(platform, callback, startTime, "no ad");
                    return;
                }
                bindSplash(ad, platform);
                enqueuePendingAd(platform.posId, ad, basePrice);
                loaded(platform, callback, startTime, AdType.splash);
            }
        }, SPLASH_LOAD_TIMEOUT_MS);
    }

    private void bindSplash(final TTSplashAd ad, final Platform platform) {
        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                reportClick(platform, AdType.splash);
            }

            @Override
            public void onAdShow(View view, int type) {
                notifyAdLoaded(AdType.splash, platform.posId, platform.posName);
                reportShown(platform, AdType.splash);
            }

            @Override
            public void onAdSkip() {
                closeSplash(ad, platform);
            }

            @Override
            public void onAdTimeOver() {
                closeSplash(ad, platform);
            }
        });
    }

    /**
     * Shows the oldest pending splash of the position over the content, in fullScreenContainer.
     * The SDK reports it shown; when it ends it is taken away again. With none pending, the show
     * fails.
     */
    protected void showSplashAd(String posId, String posName) {
        TTSplashAd ad = (TTSplashAd) pollPendingAd(posId);
        if (ad == null || fullScreenContainer == null || contentView == null) {
            notifyAdFailed(AdType.splash, posId, posName);
            return;
        }
        View view = ad.getSplashView();
        detach(view);
        fullScreenContainer.removeAllViews();
        fullScreenContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (fullScreenContainer.getParent() == null) {
            contentView.addView(fullScreenContainer);
        } else {
            fullScreenContainer.bringToFront();
        }
    }

    private void closeSplash(TTSplashAd ad, Platform platform) {
        if (fullScreenContainer != null) {
            if (ad.getSplashView().getParent() == fullScreenContainer) {
                fullScreenContainer.removeAllViews();
            }
            if (fullScreenContainer.getChildCount() == 0) {
                detach(fullScreenContainer);
            }
        }
        if (splashListener != null) {
            splashListener.onAdClose(platform.posId, platform.posName);
        }
    }

    // ---------------------------------------------------------------- reward video

    @Override
    protected void loadRewardVideoAd(final Platform platform, final AdLoadCallback callback, final int basePrice) {
        rememberName(platform);
        final long startTime = SystemClock.uptimeMillis();
        AdSlot slot = new AdSlot.Builder().setCodeId(platform.posId).setAdCount(1).build();
        adNative.loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                loadFailed(platform, callback, startTime, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                if (ad == null) {
                    loadFailed(platform, callback, startTime, "no ad");
                    return;
                }
                bindRewardVideo(ad, platform);
                cacheRewardVideoAd(platform.posId, ad, basePrice, platform.biddingPrice);
                loaded(platform, callback, startTime, AdType.rewardVideo);
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }

    private void bindRewardVideo(TTRewardVideoAd ad, final Platform platform) {
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                notifyAdLoaded(AdType.rewardVideo, platform.posId, platform.posName);
                reportPlatformEvent(platform.posName, impressionEventKey);
                reportImpressionEvent(platform.posId, AdType.rewardVideo);
                Utils.postEvent(AdEventType.REWARD_VIDEO_SHOW);
            }

            @Override
            public void onAdVideoBarClick() {
                reportFirstAdShow(AdType.rewardVideo, "union_ad_click", platform.posName);
                reportClickEvent(platform.posId, AdType.rewardVideo);
            }

            @Override
            public void onAdClose() {
                notifyVideoAdListener(AdType.rewardVideo, platform.posId, platform.posName);
                Utils.postEvent(AdEventType.REWARD_VIDEO_CLOSE);
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError() {
                reportError("video error", platform.posName);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // The reward is earned when the SDK verifies it, not merely when the video ends.
                if (rewardVerify) {
                    new EventTracker.EventBuilder("union_ad_reward_done").put("ID", platform.posName).build().send();
                    Utils.postEvent(AdEventType.REWARD_VIDEO_COMPLETE);
                } else {
                    reportError("reward " + errorCode + " " + errorMsg, platform.posName);
                }
            }

            @Override
            public void onSkippedVideo() {
            }
        });
    }

    // ---------------------------------------------------------------- full-screen video

    @Override
    protected void loadInterstitialAd(final Platform platform, final AdLoadCallback callback, final int basePrice) {
        rememberName(platform);
        final long startTime = SystemClock.uptimeMillis();
        AdSlot slot = new AdSlot.Builder().setCodeId(platform.posId).setAdCount(1).build();
        adNative.loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                loadFailed(platform, callback, startTime, message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (ad == null) {
                    loadFailed(platform, callback, startTime, "no ad");
                    return;
                }
                bindFullScreenVideo(ad, platform);
                cacheInterstitialAd(platform.posId, ad, basePrice, platform.biddingPrice);
                loaded(platform, callback, startTime, AdType.interstitial);
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    private void bindFullScreenVideo(TTFullScreenVideoAd ad, final Platform platform) {
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                notifyAdLoaded(AdType.interstitial, platform.posId, platform.posName);
                reportPlatformEvent(platform.posName, impressionEventKey);
                reportImpressionEvent(platform.posId, AdType.interstitial);
                Utils.postEvent(AdEventType.INTERSTITIAL_SHOW);
            }

            @Override
            public void onAdVideoBarClick() {
                reportFirstAdShow(AdType.interstitial, "union_ad_click", platform.posName);
                reportClickEvent(platform.posId, AdType.interstitial);
            }

            @Override
            public void onAdClose() {
                notifyVideoAdListener(AdType.interstitial, platform.posId, platform.posName);
                Utils.postEvent(AdEventType.INTERSTITIAL_CLOSE);
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        });
    }

    // ---------------------------------------------------------------- shared

    /**
     * For banner, feed and splash loads, which do not go through load(): the same refusal rule
     * (base price 0 and an ad already pending) and the same request events.
     */
    private boolean startLoad(Platform platform, AdLoadCallback callback, int basePrice, AdType type) {
        if (!shouldLoadAd(platform, basePrice, type)) {
            if (callback != null) {
                callback.onLoadComplete(platform, true);
            }
            return false;
        }
        rememberName(platform);
        reportPlatformEvent(platform.posName, requestEventKey);
        reportRequestEvent(platform.posId, type);
        return true;
    }

    private void loaded(Platform platform, AdLoadCallback callback, long startTime, AdType type) {
        sendRequestTime(platform, startTime);
        reportPlatformEvent(platform.posName, fillEventKey);
        reportFillEvent(platform.posId, type);
        if (callback != null) {
            callback.onLoadComplete(platform, false);
        }
    }

    private void loadFailed(Platform platform, AdLoadCallback callback, long startTime, String message) {
        reportError(message, platform.posName);
        sendRequestTime(platform, startTime);
        if (callback != null) {
            callback.onLoadComplete(platform, true);
        }
    }

    private void sendRequestTime(Platform platform, long startTime) {
        new EventTracker.EventBuilder("ad_click_request_time").put("ID", platform.posName)
                .setValue(SystemClock.uptimeMillis() - startTime).build().send();
    }

    /** A banner, feed or splash on screen: impression events, and the show event once per request. */
    private void reportShown(Platform platform, AdType type) {
        reportPlatformEvent(platform.posName, impressionEventKey);
        reportImpressionEvent(platform.posId, type);
        reportFirstAdShow(type, SHOW_EVENT, platform.posName);
    }

    private void reportClick(Platform platform, AdType type) {
        reportPlatformEvent(platform.posName, clickEventKey);
        reportClickEvent(platform.posId, type);
    }

    private synchronized void rememberName(Platform platform) {
        posNames.put(platform.posId, platform.posName);
    }

    private synchronized String posName(String posId) {
        String name = posNames.get(posId);
        return name != null ? name : posId;
    }

    /**
     * An express size in dp from one in px. A width of 0 or less is the screen's width; a height
     * of 0 or less is the width times ratio (0: left to the SDK).
     */
    private float[] expressSize(float widthPx, float heightPx, float ratio) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density > 0 ? metrics.density : 1;
        float width = widthPx > 0 ? widthPx / density : metrics.widthPixels / density;
        float height = heightPx > 0 ? heightPx / density : width * ratio;
        return new float[]{width, height};
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void reportError(String message, String posName) {
        new EventTracker.EventBuilder("union_ad_error").put("ID", (posName + "_" + message)).build().send();
    }

    @Override
    protected String getCurrentPlatform() {
        return pangolinPlatform;
    }
}
