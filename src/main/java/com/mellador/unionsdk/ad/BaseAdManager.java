/*
 * Caches loaded third-party ad objects per placement id, decides whether a new load is needed,
 * passes show, fail and close events to the registered AdCallback listeners, and reports request,
 * fill, impression and click events to two trackers. Reward video and interstitial ads go into
 * lists kept sorted by bidding price, highest first. Other types go into a first-in, first-out
 * queue in pendingAds. In every store, a base price of 0 adds nothing once the placement already
 * has an ad. Subclasses supply getCurrentPlatform and the load and show methods for the two video
 * types. load and startLoad run shouldLoadAd before any request event goes out, and the container
 * views stay null until the UI-thread task posted by start has run.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.ad.AdSdk.AdType;
import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.interfaces.AdController;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AdEventType;
import com.mellador.unionsdk.utils.Analytics;
import com.mellador.unionsdk.utils.EventTracker;
import com.mellador.unionsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseAdManager implements AdController {
    /**
     * Containers are built in start on the UI thread. contentView is the activity's content root,
     * and bottomContainer (banner) and centerContainer (feed) are added to it. fullScreenContainer
     * is built in start but not added to any view there.
     */
    protected ViewGroup contentView, fullScreenContainer, bottomContainer, centerContainer;
    protected Context context;
    /**
     * Bound to this instance's own background HandlerThread. LooperHandler adds no message
     * handling, so only posted Runnables do any work.
     */
    protected LooperHandler handler;
    /**
     * One listener per ad type, set by the display methods and read by notifyAdLoaded,
     * notifyAdFailed and notifyVideoAdListener. Each stays null until its display method has run,
     * and every reader checks for null.
     */
    protected AdCallback bannerListener, splashListener, rewardVideoListener, feedListener, interstitialListener;
    protected UnionSdkUtils.UnionSdkBuilder adConfig;
    /**
     * Queued ad objects per placement id for types other than reward video and interstitial.
     * enqueuePendingAd appends at the tail and pollPendingAd takes from the head, so ads are
     * served in load order.
     */
    protected HashMap<String, LinkedList<Object>> pendingAds = new HashMap<>();
    /**
     * Per placement id, loaded reward video and interstitial ads wrapped in AdModel and kept
     * sorted by bidding price, highest at index 0, which is the entry the poll methods remove.
     */
    protected HashMap<String, List<AdModel>> rewardVideoAds = new HashMap<>(), interstitialAds = new HashMap<>();
    /**
     * Guards for reportFirstAdShow, one per type. Each display method resets its own flag to false
     * so the next show can be reported.
     */
    protected boolean bannerRequested = false, splashRequested = false, rewardVideoRequested = false, interstitialRequested = false, feedRequested = false;
    /**
     * Generic keys and labels. The keys are the input that getPlatformEventName maps, and with
     * their labels they name the Analytics events sent by reportAdEvent.
     */
    protected String requestEventKey = "ad_request";
    protected String requestEventLabel = "广告请求";
    protected String fillEventKey = "ad_fill";
    protected String fillEventLabel = "广告填充";
    protected String impressionEventKey = "ad_impression";
    protected String impressionEventLabel = "广告展示";
    protected String clickEventKey = "ad_click";
    protected String clickEventLabel = "广告点击";
    /**
     * Compared for exact equality with getCurrentPlatform() to choose the per-platform event
     * names; a platform string matching none of these gets no per-platform events.
     */
    protected String pangolinPlatform = "穿山甲";
    protected String gdtPlatform = "广点通";
    protected String mtgPlatform = "MTG";
    protected String kuaishouPlatform = "快手";
    protected String kleinPlatform = "Klein";
    protected String baiduPlatform = "百度";

    /**
     * Each instance starts a HandlerThread named after the concrete subclass and binds handler to
     * its looper, so work posted to handler runs off the main thread.
     */
    public BaseAdManager(Context context) {
        this.context = context;
        HandlerThread handlerThread = new HandlerThread(getClass().getName());
        handlerThread.start();
        handler = new LooperHandler(handlerThread.getLooper());
    }

    /**
     * Synchronized on this manager. With base price 0 the ad is dropped when the placement already
     * has one queued; any other base price appends it. Example: with queue [A] for id p, enqueuing
     * B at base price 0 leaves [A], and at base price 5 gives [A, B].
     */
    protected synchronized void enqueuePendingAd(String posId, Object object, int basePrice) {
        if (basePrice == 0 && pendingAds.containsKey(posId) && pendingAds.get(posId).size() > 0) {
            return;
        }
        if (pendingAds.containsKey(posId)) {
            pendingAds.get(posId).addLast(object);
        } else {
            LinkedList<Object> list = new LinkedList<>();
            list.addFirst(object);
            pendingAds.put(posId, list);
        }
    }

    @Override
    public HashMap<String, List<AdModel>> getBiddingAds(int adType) {
        // Returns the cache maps themselves rather than copies, so callers read and can change the
        // live sorted lists. Any type other than reward video or interstitial gives null.
        return adType == AdType.rewardVideo.getValue() ? rewardVideoAds : adType == AdType.interstitial.getValue() ? interstitialAds : null;
    }

    /**
     * Same base-price-0 skip as enqueuePendingAd. A new ad is appended and the list re-sorted,
     * highest price first; equal prices keep insertion order because Collections.sort is stable.
     * Example: prices [80, 50] plus 60 give [80, 60, 50], and pollRewardVideoAd then returns the
     * 80 ad.
     */
    protected synchronized void cacheRewardVideoAd(String posId, Object object, int basePrice, int price) {
        if (basePrice == 0 && rewardVideoAds.containsKey(posId) && rewardVideoAds.get(posId).size() > 0) {
            return;
        }
        AdModel model = new AdModel();
        model.thirdPartAd = object;
        model.price = price;
        model.basePrice = basePrice;
        if (rewardVideoAds.containsKey(posId)) {
            rewardVideoAds.get(posId).add(model);
            Collections.sort(rewardVideoAds.get(posId), new Comparator<AdModel>() {
                @Override
                public int compare(AdModel a, AdModel b) {
                    // Returns -1 when a has the higher price, which puts a first and gives
                    // descending order.
                    return a.price - b.price == 0 ? 0 : a.price - b.price > 0 ? -1 : 1;
                }
            });
        } else {
            List<AdModel> list = new ArrayList<>();
            list.add(model);
            rewardVideoAds.put(posId, list);
        }
    }

    /**
     * Mirrors cacheRewardVideoAd for interstitialAds, with the same skip rule and
     * highest-price-first order.
     */
    protected synchronized void cacheInterstitialAd(String posId, Object object, int basePrice, int price) {
        if (basePrice == 0 && interstitialAds.containsKey(posId) && interstitialAds.get(posId).size() > 0) {
            return;
        }
        AdModel model = new AdModel();
        model.thirdPartAd = object;
        model.price = price;
        model.basePrice = basePrice;
        if (interstitialAds.containsKey(posId)) {
            interstitialAds.get(posId).add(model);
            Collections.sort(interstitialAds.get(posId), new Comparator<AdModel>() {
                @Override
                public int compare(AdModel a, AdModel b) {
                    return a.price - b.price == 0 ? 0 : a.price - b.price > 0 ? -1 : 1;
                }
            });
        } else {
            List<AdModel> list = new ArrayList<>();
            list.add(model);
            interstitialAds.put(posId, list);
        }
    }

    /**
     * Removes and returns the third-party object of the highest-priced cached ad, or null when the
     * placement has none or is unknown.
     */
    protected Object pollRewardVideoAd(String posId) {
        if (rewardVideoAds.containsKey(posId) && rewardVideoAds.get(posId).size() > 0) {
            return rewardVideoAds.get(posId).remove(0).thirdPartAd;
        }
        return null;
    }

    /**
     * Same as pollRewardVideoAd, but takes from interstitialAds.
     */
    protected Object pollInterstitialAd(String posId) {
        if (interstitialAds.containsKey(posId) && interstitialAds.get(posId).size() > 0) {
            return interstitialAds.get(posId).remove(0).thirdPartAd;
        }
        return null;
    }

    /**
     * A load filled: caches the ad by type (price caches for reward video and interstitial,
     * pendingAds otherwise), reports the fill and answers the callback.
     */
    protected void onAdFilled(AdType adType, Platform platform, Object ad, int basePrice, AdLoadCallback callback) {
        if (adType == AdType.rewardVideo) {
            cacheRewardVideoAd(platform.posId, ad, basePrice, platform.biddingPrice);
        } else if (adType == AdType.interstitial) {
            cacheInterstitialAd(platform.posId, ad, basePrice, platform.biddingPrice);
        } else {
            enqueuePendingAd(platform.posId, ad, basePrice);
        }
        // Fill is reported twice: as a tracker event under the name mapped for the current
        // platform, and as an Analytics event with the generic fill key.
        reportPlatformEvent(platform.posName, fillEventKey);
        reportFillEvent(platform.posId, adType);
        // false tells the load callback the load succeeded; onAdLoadFailed passes true.
        callback.onLoadComplete(platform, false);
    }

    /**
     * reportError does nothing unless a subclass overrides it; the callback is told the load
     * failed whatever the message.
     */
    protected void onAdLoadFailed(Platform platform, AdLoadCallback callback, String message) {
        reportError(message, platform.posName);
        callback.onLoadComplete(platform, true);
    }

    protected Object pollPendingAd(String posId) {
        return getPendingAd(posId, true);
    }

    /**
     * With remove false the head stays queued, so a caller can render an ad while it still counts
     * in getCachedAdCount and still blocks base-price-0 loads. Returns null when the placement has
     * nothing queued.
     */
    protected Object getPendingAd(String posId, boolean remove) {
        if (pendingAds.containsKey(posId) && pendingAds.get(posId).size() > 0) {
            return remove ? pendingAds.get(posId).removeFirst() : pendingAds.get(posId).getFirst();
        }
        return null;
    }

    /**
     * Removes by equals from any position in the queue and reports whether the object was there.
     * The close methods of ExpressAdManager use it for an ad that was only peeked with
     * getPendingAd.
     */
    protected boolean removePendingAd(String posId, Object object) {
        if (pendingAds.containsKey(posId) && pendingAds.get(posId).size() > 0 && pendingAds.get(posId).contains(object)) {
            pendingAds.get(posId).remove(object);
            return true;
        }
        return false;
    }

    /**
     * Removes every child of the activity content root, including the banner and feed containers
     * that start added.
     */
    public void clearContentViews() {
        if (contentView != null) {
            contentView.removeAllViews();
        }
    }

    /**
     * Only interstitial and reward video reach a listener; other types are ignored.
     */
    protected void notifyVideoAdListener(AdType type, String posId, String posName) {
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

    // 广告展示：通知AdManager并上报展示，视频另发SHOW事件
    protected void onAdShown(AdType adType, String posId, String posName) {
        // notifyAdLoaded calls onAdShow on this type's listener, so this is the listener's show
        // notification.
        notifyAdLoaded(adType, posId, posName);
        reportPlatformEvent(posName, impressionEventKey);
        reportImpressionEvent(posId, adType);
        if (adType == AdType.rewardVideo) {
            Utils.postEvent(AdEventType.REWARD_VIDEO_SHOW);
        } else if (adType == AdType.interstitial) {
            Utils.postEvent(AdEventType.INTERSTITIAL_SHOW);
        }
    }

    /**
     * Sends the caller's event name to EventTracker with the placement name as ID, then posts the
     * reward video completion event.
     */
    protected void onVideoRewarded(String eventName, String posName) {
        new EventTracker.EventBuilder(eventName).put("ID", posName).build().send();
        Utils.postEvent(AdEventType.REWARD_VIDEO_COMPLETE);
    }

    protected void onVideoClosed(AdType adType, String posId, String posName) {
        notifyVideoAdListener(adType, posId, posName);
        // Any type other than reward video posts the interstitial close event.
        Utils.postEvent(adType == AdType.rewardVideo ? AdEventType.REWARD_VIDEO_CLOSE : AdEventType.INTERSTITIAL_CLOSE);
    }

    public void start() {
        // Does nothing when there is no current activity. Otherwise the containers are built in a
        // task posted to the UI thread, so they may still be null when start returns. The banner
        // container spans the full width at bottom centre; the feed container wraps its content at
        // top start until placeFeed moves it.
        if (Utils.getActivity() != null) {
            Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        contentView = Utils.getActivity().findViewById(android.R.id.content);
                        fullScreenContainer = new FrameLayout(Utils.getActivity());
                        fullScreenContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        bottomContainer = new FrameLayout(Utils.getActivity());
                        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        bannerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        bottomContainer.setLayoutParams(bannerParams);
                        contentView.addView(bottomContainer);
                        centerContainer = new FrameLayout(Utils.getActivity());
                        FrameLayout.LayoutParams feedParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        centerContainer.setLayoutParams(feedParams);
                        contentView.addView(centerContainer);
                    } catch (Exception e) {
                        // Any exception is printed and swallowed, which leaves every container not
                        // yet built null.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * When shouldLoadAd refuses the request, the callback still gets onLoadComplete with true and no
     * request event is sent. Only reward video and interstitial are dispatched. Any other type is
     * counted as requested but never loaded.
     */
    @Override
    public void load(Platform platform, AdLoadCallback adLoadCallback, int basePrice, AdType adType) {
        if (!shouldLoadAd(platform, basePrice, adType)) {
            adLoadCallback.onLoadComplete(platform, true);
            return;
        }
        // Same mapped tracker event that reportPlatformEvent would send; a platform with no
        // mapping sends nothing here.
        sendEvent(platform.posName, getPlatformEventName(requestEventKey));
        reportRequestEvent(platform.posId, adType);
        switch (adType) {
            case rewardVideo:
                loadRewardVideoAd(platform, adLoadCallback, basePrice);
                break;
            case interstitial:
                loadInterstitialAd(platform, adLoadCallback, basePrice);
                break;
        }
    }

    // 底价为0且已有缓存时不再请求
    protected boolean shouldLoadAd(Platform platform, int basePrice, AdType adType) {
        if (adType == AdType.interstitial && basePrice == 0 && interstitialAds.containsKey(platform.posId) && interstitialAds.get(platform.posId).size() > 0) {
            return false;
        }
        if (adType == AdType.rewardVideo && basePrice == 0 && rewardVideoAds.containsKey(platform.posId) && rewardVideoAds.get(platform.posId).size() > 0) {
            return false;
        }
        // The pending queue is checked for every type, reward video and interstitial included.
        // Example: base price 0, rewardVideoAds[p] empty and pendingAds[p] holding one banner ad
        // returns false. A null pendingAds lets the load through.
        return pendingAds == null || !(pendingAds.containsKey(platform.posId) && pendingAds.get(platform.posId).size() > 0 && basePrice == 0);
    }

    @Override
    public void displayRewardVideo(AdCallback adCallback, String posId, String posName) {
        // The listener is registered before showing so the subclass's show and close notifications
        // reach it, and the flag is cleared so reportFirstAdShow can report this display.
        rewardVideoListener = adCallback;
        rewardVideoRequested = false;
        showRewardVideo(adCallback, posId, posName);
    }

    @Override
    public void displayInterstitial(AdCallback adCallback, String posId, String posName) {
        interstitialListener = adCallback;
        interstitialRequested = false;
        showInterstitial(adCallback, posId, posName);
    }

    @Override
    public void destroyBanner() {
        // Only hides the container; its views and any cached ads stay in place.
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCachedAdCount(String posId, AdType adType) {
        if (adType == AdType.rewardVideo) {
            if (rewardVideoAds != null && rewardVideoAds.containsKey(posId)) {
                return rewardVideoAds.get(posId).size();
            }
        } else if (adType == AdType.interstitial) {
            if (interstitialAds != null && interstitialAds.containsKey(posId)) {
                return interstitialAds.get(posId).size();
            }
        } else {
            if (pendingAds != null && pendingAds.containsKey(posId)) {
                return pendingAds.get(posId).size();
            }
        }
        return 0;
    }

    protected void notifyAdLoaded(AdType adType, String posId, String name) {
        // Calls onAdShow on the listener for the type, if one is set; onAdShown calls this when an
        // ad appears.
        switch (adType) {
            case banner:
                if (bannerListener != null) {
                    bannerListener.onAdShow(posId, name);
                }
                break;
            case splash:
                if (splashListener != null) {
                    splashListener.onAdShow(posId, name);
                }
                break;
            case rewardVideo:
                if (rewardVideoListener != null) {
                    rewardVideoListener.onAdShow(posId, name);
                }
                break;
            case interstitial:
                if (interstitialListener != null) {
                    interstitialListener.onAdShow(posId, name);
                }
                break;
            case feed:
                if (feedListener != null) {
                    feedListener.onAdShow(posId, name);
                }
                break;
        }
    }

    protected void notifyAdFailed(AdType adType, String posId, String name) {
        // Calls onAdFail on the listener for the type, if one is set.
        switch (adType) {
            case banner:
                if (bannerListener != null) {
                    bannerListener.onAdFail(posId, name);
                }
                break;
            case splash:
                if (splashListener != null) {
                    splashListener.onAdFail(posId, name);
                }
                break;
            case rewardVideo:
                if (rewardVideoListener != null) {
                    rewardVideoListener.onAdFail(posId, name);
                }
                break;
            case interstitial:
                if (interstitialListener != null) {
                    interstitialListener.onAdFail(posId, name);
                }
                break;
            case feed:
                if (feedListener != null) {
                    feedListener.onAdFail(posId, name);
                }
                break;
        }
    }

    // 每种广告类型只上报一次，直到标记被重置
    protected void reportFirstAdShow(AdType adType, String posId, String name) {
        switch (adType) {
            case banner:
                if (bannerRequested) {
                    return;
                }
                bannerRequested = true;
                break;
            case splash:
                if (splashRequested) {
                    return;
                }
                splashRequested = true;
                break;
            case rewardVideo:
                if (rewardVideoRequested) {
                    return;
                }
                rewardVideoRequested = true;
                break;
            case interstitial:
                if (interstitialRequested) {
                    return;
                }
                interstitialRequested = true;
                break;
            case feed:
                if (feedRequested) {
                    return;
                }
                feedRequested = true;
                break;
        }
        // This event is named by posId with the placement name as ID, unlike the tracker events
        // named by platform or by the caller.
        new EventTracker.EventBuilder(posId).put("ID", name).build().send();
    }


    /**
     * Places the feed container: centred at the bottom when x and y are both 0 or less, otherwise
     * at x, y.
     */
    protected void placeFeed(float x, float y) {
        // Changes the container's existing params in place, so centerContainer must already have
        // been created by start; requestLayout applies the new gravity.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) centerContainer.getLayoutParams();
        // Both coordinates must be 0 or less for the centred layout. Example: x 0 and y 300 take
        // the else branch, giving translation (0, 300) under gravity 0, which places the container
        // at top start.
        if (x <= 0 && y <= 0) {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            centerContainer.setTranslationX(0);
            centerContainer.setTranslationY(0);
        } else {
            params.gravity = 0;
            centerContainer.setTranslationX(x);
            centerContainer.setTranslationY(y);
        }
        centerContainer.requestLayout();
    }

    /**
     * For banner, feed and splash loads, which don't go through load(): the same refusal rule and
     * the same request events. Returns false when the load is refused.
     */
    protected boolean startLoad(Platform platform, AdLoadCallback callback, int basePrice, AdType type) {
        if (!shouldLoadAd(platform, basePrice, type)) {
            callback.onLoadComplete(platform, true);
            return false;
        }
        // Resolves to the same mapped name that load sends through sendEvent.
        reportPlatformEvent(platform.posName, requestEventKey);
        reportRequestEvent(platform.posId, type);
        return true;
    }

    @Override
    public void destroyFeed() {
        // Only hides the feed container; its views and queued ads stay.
        if (centerContainer != null) {
            centerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * This wrapper and the three below send only the Analytics event, with the current platform as
     * placement; the per-platform tracker event is sent separately.
     */
    protected void reportRequestEvent(String posId, AdType adType) {
        reportAdEvent(requestEventKey, requestEventLabel, getCurrentPlatform(), posId, adType);
    }

    protected void reportFillEvent(String posId, AdType adType) {
        reportAdEvent(fillEventKey, fillEventLabel, getCurrentPlatform(), posId, adType);
    }

    protected void reportImpressionEvent(String posId, AdType adType) {
        reportAdEvent(impressionEventKey, impressionEventLabel, getCurrentPlatform(), posId, adType);
    }

    protected void reportClickEvent(String posId, AdType adType) {
        reportAdEvent(clickEventKey, clickEventLabel, getCurrentPlatform(), posId, adType);
    }

    // 按平台映射事件名，未匹配时返回空串
    protected String getPlatformEventName(String originName) {
        String event = "";
        // getCurrentPlatform must not return null, because equals is called on its result. An
        // originName matching none of the four key fields also gives the empty string.
        String platform = getCurrentPlatform();
        if (platform.equals(pangolinPlatform)) {
            if (originName.equals(requestEventKey)) {
                event = "union_ad_request";
            } else if (originName.equals(fillEventKey)) {
                event = "union_ad_fill";
            } else if (originName.equals(impressionEventKey)) {
                event = "union_ad_impression";
            } else if (originName.equals(clickEventKey)) {
                event = "union_ad_click";
            }
        } else if (platform.equals(gdtPlatform)) {
            if (originName.equals(requestEventKey)) {
                event = "tsa_ad_request";
            } else if (originName.equals(fillEventKey)) {
                event = "tsa_ad_fill";
            } else if (originName.equals(impressionEventKey)) {
                event = "tsa_ad_impression";
            } else if (originName.equals(clickEventKey)) {
                event = "tsa_ad_click";
            }
        } else if (platform.equals(kuaishouPlatform)) {
            if (originName.equals(requestEventKey)) {
                event = "ks_ad_request";
            } else if (originName.equals(fillEventKey)) {
                event = "ks_ad_fill";
            } else if (originName.equals(impressionEventKey)) {
                event = "ks_ad_impression";
            } else if (originName.equals(clickEventKey)) {
                event = "ks_ad_click";
            }
        } else if (platform.equals(mtgPlatform)) {
            if (originName.equals(requestEventKey)) {
                event = "mtg_ad_request";
            } else if (originName.equals(fillEventKey)) {
                event = "mtg_ad_fill";
            } else if (originName.equals(impressionEventKey)) {
                event = "mtg_ad_impression";
            } else if (originName.equals(clickEventKey)) {
                event = "mtg_ad_click";
            }
        } else if (platform.equals(kleinPlatform)) {
            if (originName.equals(requestEventKey)) {
                event = "klein_ad_request";
            } else if (originName.equals(fillEventKey)) {
                event = "klein_ad_fill";
            } else if (originName.equals(impressionEventKey)) {
                event = "klein_ad_impression";
            } else if (originName.equals(clickEventKey)) {
                event = "klein_ad_click";
            }
        } else if (platform.equals(baiduPlatform)) {
            if (originName.equals(requestEventKey)) {
                event = "baidu_ad_request";
            } else if (originName.equals(fillEventKey)) {
                event = "baidu_ad_fill";
            } else if (originName.equals(impressionEventKey)) {
                event = "baidu_ad_impression";
            } else if (originName.equals(clickEventKey)) {
                event = "baidu_ad_click";
            }
        }
        return event;
    }

    protected void reportPlatformEvent(String posName, String originName) {
        String event = getPlatformEventName(originName);
        sendEvent(posName, event);
    }

    /**
     * Empty names are dropped, so a platform or key without a mapping sends nothing to
     * EventTracker.
     */
    private void sendEvent(String posName, String event) {
        if (!TextUtils.isEmpty(event)) {
            new EventTracker.EventBuilder(event).put("ID", posName).build().send();
        }
    }

    /**
     * Analytics fields: placement holds the platform name, unitId the placement id, and ad_t the
     * label from getAdTypeLabel.
     */
    private void reportAdEvent(String event, String eventLabel, String platform, String posId, AdType adType) {
        new Analytics.EventBuilder(event, eventLabel)
                .put("placement", platform)
                .put("unitId", posId)
                .put("ad_t", getAdTypeLabel(adType))
                .build().report();
    }

    private String getAdTypeLabel(AdType adType) {
        switch (adType) {
            case banner:
                return "banner";
            case splash:
                return "开屏";
            case rewardVideo:
                return "激励视频";
            case interstitial:
                return "全屏视频";
            case feed:
                return "信息流";
            default:
                // Any other type gives an empty label.
                return "";
        }
    }


    /**
     * Its value has to equal one of the platform name fields exactly for per-platform events to be
     * sent, and every Analytics event carries it as placement.
     */
    protected abstract String getCurrentPlatform();

    /**
     * No-op default. Like the empty display and close methods below, it only does something when a
     * subclass overrides it.
     */
    @Override
    public void preload(Platform platform, AdLoadCallback adLoadCallback) {

    }

    @Override
    public void displaySplash(AdCallback adCallback, String posId, String posName) {

    }

    @Override
    public void displayBanner(AdCallback adCallback, String posId, String posName) {

    }

    @Override
    public void closeBanner(String posId, String posName, boolean isDestroy) {

    }

    @Override
    public void displayFeed(AdCallback adCallback, String posId, int x, int y, String posName) {

    }

    @Override
    public void closeFeed(String posId, String posName, boolean isDestroy) {

    }

    /**
     * 应用切到后台时隐藏banner和信息流
     */
    public void pause() {
        destroyBanner();
        destroyFeed();
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    protected void onAdEvent(int pos, String posId, String posName) {

    }

    /**
     * No-op by default; onAdLoadFailed calls it with the failure message and placement name.
     */
    public void reportError(String message, String posName) {

    }

    /**
     * Called by load after shouldLoadAd passes and both request events are sent. onAdFilled and
     * onAdLoadFailed are the helpers that answer the callback.
     */
    protected abstract void loadRewardVideoAd(Platform platform, AdLoadCallback adLoadCallback, int basePrice);

    protected abstract void loadInterstitialAd(Platform platform, AdLoadCallback adLoadCallback, int basePrice);

    /**
     * Called by displayRewardVideo after the listener is set and the report flag is cleared.
     */
    protected abstract void showRewardVideo(AdCallback adCallback, String posId, String posName);

    protected abstract void showInterstitial(AdCallback adCallback, String posId, String posName);

    /**
     * Adds nothing to Handler; it only fixes the looper to the manager's background thread.
     */
    protected static class LooperHandler extends Handler {

        public LooperHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
