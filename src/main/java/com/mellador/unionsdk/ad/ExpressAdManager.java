/*
 * Manages template-rendered ads built on the openadsdk library's types, on top of
 * BaseExpressAdManager. Banner ads are peeked from the pending queue and rendered, feed ads are
 * loaded through loadFeedAd, and splash goes to showSplashAd. Reward video and full-screen video
 * are shown by polling the highest-priced cached object. Each display method resets its listener
 * and its report flag before showing. Each close method either hides the container or, when
 * destroying, removes the held ad from the queue, destroys it and empties the container.
 * displayFeed stores the requested position, and the showFeedView override places the rendered
 * feed there.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mellador.unionsdk.UnionSdkUtils.UnionSdkBuilder;
import com.mellador.unionsdk.ad.AdSdk.AdType;
import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.utils.EventTracker;
import com.mellador.unionsdk.utils.Utils;

/**
 * 穿山甲渲染广告管理类
 */
public class ExpressAdManager extends BaseExpressAdManager {
    /**
     * Position from the last displayFeed call that had no feed ad yet; showFeedView reads it.
     */
    private int feedX, feedY;

    public ExpressAdManager(Context context, String appId, String appName, UnionSdkBuilder adConfig) {
        super(context, appId, appName);

        // adConfig is assigned only after the parent constructor has returned.
        this.adConfig = adConfig;
    }

    /**
     * @param id           穿山甲渲染广告平台id
     */
    @Override
    public void displayBanner(AdCallback adCallback, String id, String posName) {
        bannerRequested = false;
        this.bannerListener = adCallback;
        isCloseBanner = false;
        bottomContainer.setVisibility(View.VISIBLE);
        // Peeks rather than polls, so the ad stays queued and counted until closeBanner destroys
        // it. If nothing is queued, nothing is rendered. When an ad is already held, only the show
        // notification is sent.
        if (ttBannerAd == null) {
            ttBannerAd = (TTNativeExpressAd) getPendingAd(id, false);
            if (ttBannerAd != null) {
                ttBannerAd.render();
            }
        } else { //已经有广告数据的
            notifyAdLoaded(AdType.banner, id, posName);
        }
    }

    @Override
    public void closeBanner(String id, String posName, boolean isDestroy) {
        isCloseBanner = true;
        // isDestroy false only hides the container and keeps ttBannerAd for the next
        // displayBanner. true removes the ad from the queue, destroys it and empties the
        // container.
        if (isDestroy) {
            if (bottomContainer != null) {
                //移除广告
                if (ttBannerAd != null) {
                    removePendingAd(id, ttBannerAd);
                    ttBannerAd.destroy();
                    ttBannerAd = null;
                }
                bottomContainer.removeAllViews();
            }
        } else {
            bottomContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void displaySplash(AdCallback adCallback, String id, String posName) {
        splashListener = adCallback;
        // Clears the flag so reportFirstAdShow can report this splash.
        splashRequested = false;
        showSplashAd(id, posName);
    }

    @Override
    public void displayFeed(AdCallback adCallback, String id, int x, int y, String posName) {
        isCloseFeed = false;
        centerContainer.setVisibility(View.VISIBLE);
        feedRequested = false;
        feedListener = adCallback;
        // Without a held feed ad a new one is loaded at x, y. With one, it is moved to x, y and
        // the show callback fires at once.
        if (ttFeedAd == null) {
            // The requested position is stored so that showFeedView places the rendered feed there,
            // as it places a feed already on screen.
            feedX = x;
            feedY = y;
            loadFeedAd(id, x, y);
        } else {
            placeFeed(x, y);
            notifyAdLoaded(AdType.feed, id, posName);
        }
    }

    @Override
    public void closeFeed(String id, String posName, boolean isDestroy) {
        isCloseFeed = true;
        // Same split as closeBanner: hide only, or remove from the queue, destroy and empty the
        // container.
        if (isDestroy) {
            if (ttFeedAd != null) {
                removePendingAd(id, ttFeedAd);
                ttFeedAd.destroy();
                ttFeedAd = null;
            }
            if (centerContainer != null) {
                centerContainer.removeAllViews();
            }
        } else {
            centerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showRewardVideo(AdCallback adCallback, String id, String posName) {
        // Polling removes the ad from the cache, so a cached video is shown at most once. With
        // none cached nothing is shown and the callback is not told.
        TTRewardVideoAd ttRewardVideoAd = (TTRewardVideoAd) pollRewardVideoAd(id);
        if (ttRewardVideoAd != null) {
            new EventTracker.EventBuilder("union_ad_show").put("ID", posName).build().send();
            ttRewardVideoAd.showRewardVideoAd(Utils.getActivity());
        }
    }

    @Override
    protected void showInterstitial(AdCallback adCallback, String id, String posName) {
        // Same as showRewardVideo, but for the full-screen video cache.
        TTFullScreenVideoAd ttFullScreenVideoAd = (TTFullScreenVideoAd) pollInterstitialAd(id);
        if (ttFullScreenVideoAd != null) {
            new EventTracker.EventBuilder("union_ad_show").put("ID", posName).build().send();
            ttFullScreenVideoAd.showFullScreenVideoAd(Utils.getActivity());
        }
    }

    @Override
    protected void notifyVideoAdListener(AdType type, String posId, String posName) {
        // Same dispatch as the base class: only the interstitial and reward video listeners get
        // onAdClose.
        if (type == AdType.interstitial) {
            if (interstitialListener != null) {
                interstitialListener.onAdClose(posId, posName);
            }
        } else if (type == AdType.rewardVideo) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onAdClose(posId, posName);
            }
        }
    }

    @Override
    protected void showFeedView(View view, int width, int height, float x, float y) {
        // The position passed in is replaced by the one stored by displayFeed.
        super.showFeedView(view, width, height, feedX, feedY);
    }
}
