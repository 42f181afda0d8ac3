/*
 * Connects the Baidu mobile ads SDK to the shared ad-manager base class. The constructor starts
 * the SDK. Each load method creates a reward-video or full-screen video instance for a placement
 * id and keeps it in a per-placement pending list. When the instance's listener reports a load, it
 * leaves that list and goes into the base-class cache; on failure it is only removed. The show
 * methods poll that cache and either show a ready ad or notify failure. One adShowing flag is set
 * when an ad appears and cleared when it closes, and it blocks every new load in between.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.os.SystemClock;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.baidu.mobads.sdk.api.InterstitialAd;
import com.baidu.mobads.sdk.api.InterstitialAdListener;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AdEventType;
import com.mellador.unionsdk.utils.EventTracker;
import com.mellador.unionsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BaiduAdPlatform extends BaseAdManager {
    //按广告位缓存正在加载的广告
    private HashMap<String, List<RewardVideoAd>> loadingRewardVideoAds = new HashMap<>();
    /**
     * Pending full-screen video instances keyed by placement id. It plays the same role as the
     * reward map above and is filled lazily by loadInterstitialAd.
     */
    private HashMap<String, List<FullScreenVideoAd>> fullScreenVideoAds = new HashMap<>();
    //广告正在展示时不再加载新广告
    private boolean adShowing = false;

    /**
     * The SDK is set up as soon as the manager exists, using the label of the host app as its app
     * name.
     */
    public BaiduAdPlatform(Context context, String appId) {
        super(context);
        initSdk(appId, getAppName(context));
    }

    /**
     * Runs the full SDK init again with the new app id. The app name is looked up again on every
     * call.
     */
    public void updateConfig(String appId) {
        initSdk(appId, getAppName(context));
    }

    /**
     * Resolves the application label through its string resource id. Any exception from the
     * lookup, for example a label that has no resource, yields an empty string instead of failing
     * init.
     */
    public static String getAppName(Context context) {
        try {
            return context.getString(context.getApplicationInfo().labelRes);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Passes the application context rather than the caller's context to the config builder. After
     * init, it turns on the SDK's device-id, location, storage and app-list permission switches.
     */
    private void initSdk(String appId, String appName) {
        new BDAdConfig.Builder().setAppName(appName).setAppsid(appId).build(context.getApplicationContext()).init();
        MobadsPermissionSettings.setPermissionReadDeviceID(true);
        MobadsPermissionSettings.setPermissionLocation(true);
        MobadsPermissionSettings.setPermissionStorage(true);
        MobadsPermissionSettings.setPermissionAppList(true);
    }

    /**
     * While an ad from this platform is on screen, every load request is refused before the
     * base-class checks run. The flag is only cleared by a close or dismiss callback, so loads
     * stay blocked until one fires.
     */
    @Override
    protected boolean shouldLoadAd(Platform platform, int basePrice, AdSdk.AdType type) {
        if (adShowing) return false;
        return super.shouldLoadAd(platform, basePrice, type);
    }

    //获取激励广告
    @Override
    public void loadRewardVideoAd(final Platform platform, final AdLoadCallback callback, final int basePrice) {
        // The list is created once per placement id and wrapped as a synchronized list, so each
        // add and remove call on it is synchronized.
        if (!loadingRewardVideoAds.containsKey(platform.posId)) {
            loadingRewardVideoAds.put(platform.posId, Collections.synchronizedList(new ArrayList<RewardVideoAd>()));
        }
        // Uptime milliseconds are used for the request-time event, so the measured span does not
        // jump when the wall clock changes.
        final long startTime = SystemClock.uptimeMillis();
        // The instance this listener belongs to, set once it is built.
        final RewardVideoAd[] ad = new RewardVideoAd[1];
        RewardVideoAd.RewardVideoAdListener listener = new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdShow() {
                // The flag is raised when the ad actually appears, not when it loads. From here
                // until onAdClose, shouldLoadAd returns false.
                adShowing = true;
                // The base class is told the ad is loaded at display time, not in onAdLoaded.
                notifyAdLoaded(AdSdk.AdType.rewardVideo, platform.posId, platform.posName);
                reportPlatformEvent(platform.posName, impressionEventKey);
                reportImpressionEvent(platform.posId, AdSdk.AdType.rewardVideo);
                Utils.postEvent(AdEventType.REWARD_VIDEO_SHOW);
            }

            @Override
            public void onAdClick() {
                // A click is reported both as a first-show event keyed "baidu_ad_click" and as a
                // generic click event.
                reportFirstAdShow(AdSdk.AdType.rewardVideo, "baidu_ad_click", platform.posName);
                reportClickEvent(platform.posId, AdSdk.AdType.rewardVideo);
            }

            @Override
            public void onAdClose(float v) {
                // Clearing the flag lets shouldLoadAd hand decisions back to the base class.
                adShowing = false;
                notifyVideoAdListener(AdSdk.AdType.rewardVideo, platform.posId, platform.posName);
                Utils.postEvent(AdEventType.REWARD_VIDEO_CLOSE);
            }

            @Override
            public void onAdFailed(String message) {
                reportError(message, platform.posName);
                // The request time is sent under the same event name on failure as on success, so
                // the metric covers both outcomes.
                new EventTracker.EventBuilder("ad_click_request_time").put("ID", platform.posName).setValue(SystemClock.uptimeMillis() - startTime).build().send();
                //失败时，移除缓存
                if (loadingRewardVideoAds != null && loadingRewardVideoAds.containsKey(platform.posId) && loadingRewardVideoAds.get(platform.posId).size() > 0)
                    loadingRewardVideoAds.get(platform.posId).remove(ad[0]);
                // The boolean passed to onLoadComplete is true on failure and false on success.
                if (callback != null)
                    callback.onLoadComplete(platform, true);
            }

            @Override
            public void playCompletion() {
                // The reward-done event carries only the placement name. The app-wide completion
                // event is posted next.
                new EventTracker.EventBuilder("baidu_ad_reward_done").put("ID", platform.posName).build().send();
                Utils.postEvent(AdEventType.REWARD_VIDEO_COMPLETE);
            }

            @Override
            public void onAdLoaded() {
                // The request time runs from the start of this load call to this callback.
                new EventTracker.EventBuilder("ad_click_request_time").put("ID", platform.posName).setValue(SystemClock.uptimeMillis() - startTime).build().send();
                // The instance whose listener fired leaves the pending list and is cached, whatever
                // order the requests in flight end in.
                loadingRewardVideoAds.get(platform.posId).remove(ad[0]);
                // The loaded instance is cached together with the caller's base price and the
                // placement's bidding price.
                cacheRewardVideoAd(platform.posId, ad[0], basePrice, platform.biddingPrice);
                reportPlatformEvent(platform.posName, fillEventKey);
                reportFillEvent(platform.posId, AdSdk.AdType.rewardVideo);
                if (callback != null)
                    callback.onLoadComplete(platform, false);
            }

            // Skip and video-download callbacks are not acted on for reward ads.
            @Override
            public void onAdSkip(float v) {

            }

            @Override
            public void onVideoDownloadFailed() {

            }

            @Override
            public void onVideoDownloadSuccess() {

            }
        };
        //广告初始化
        RewardVideoAd rewardVideoAd = ad[0] = new RewardVideoAd(context, platform.posId, listener);
        // Added before load() is called, so an immediate callback finds it in the list.
        loadingRewardVideoAds.get(platform.posId).add(rewardVideoAd);
        // Starts the request; the result arrives through the listener built above.
        rewardVideoAd.load();
    }

    @Override
    protected void showRewardVideo(AdCallback callback, String posId, String posName) {
        // If the cache has nothing for this placement, or the ad is not ready yet, control falls
        // through to the failure notice.
        RewardVideoAd rewardVideoAd = (RewardVideoAd) pollRewardVideoAd(posId);
        if (rewardVideoAd != null && rewardVideoAd.isReady()) {
            // The show event is sent before show() is called.
            new EventTracker.EventBuilder("baidu_ad_show").put("ID", posName).build().send();
            rewardVideoAd.show();
            return;
        }
        notifyAdFailed(AdSdk.AdType.rewardVideo, posId, posName);
    }

    @Override
    public void loadInterstitialAd(final Platform platform, final AdLoadCallback callback, final int basePrice) {
        // Same lazy per-placement setup as the reward path.
        if (!fullScreenVideoAds.containsKey(platform.posId)) {
            fullScreenVideoAds.put(platform.posId, Collections.synchronizedList(new ArrayList<FullScreenVideoAd>()));
        }
        //广告请求回调
        final long startTime = SystemClock.uptimeMillis();
        // A one-element array lets the anonymous listener reach the instance that is only created
        // after the listener exists.
        final FullScreenVideoAd[] ad = new FullScreenVideoAd[1];
        FullScreenVideoAd.FullScreenVideoAdListener fullScreenVideoAdListener = new FullScreenVideoAd.FullScreenVideoAdListener() {

            @Override
            public void playCompletion() {

            }

            @Override
            public void onAdClick() {
                reportFirstAdShow(AdSdk.AdType.interstitial, "baidu_ad_click", platform.posName);
                reportClickEvent(platform.posId, AdSdk.AdType.interstitial);
            }

            @Override
            public void onAdFailed(String message) {
                reportError(message, platform.posName);
                new EventTracker.EventBuilder("ad_click_request_time").put("ID", platform.posName).setValue(SystemClock.uptimeMillis() - startTime).build().send();
                //失败时，移除缓存
                if (fullScreenVideoAds != null && fullScreenVideoAds.containsKey(platform.posId) && fullScreenVideoAds.get(platform.posId).size() > 0)
                    fullScreenVideoAds.get(platform.posId).remove(ad[0]);
                if (callback != null)
                    callback.onLoadComplete(platform, true);
            }

            @Override
            public void onVideoDownloadSuccess() {

            }

            @Override
            public void onVideoDownloadFailed() {

            }

            @Override
            public void onAdClose(float v) {
                // Closing a full-screen ad clears the same shared flag as the reward path, so the
                // two ad types block each other's loads.
                adShowing = false;
                notifyVideoAdListener(AdSdk.AdType.interstitial, platform.posId, platform.posName);
                Utils.postEvent(AdEventType.INTERSTITIAL_CLOSE);
            }

            @Override
            public void onAdShow() {
                // Marks the screen as busy and reports the impression, mirroring the reward path
                // with interstitial event types.
                adShowing = true;
                notifyAdLoaded(AdSdk.AdType.interstitial, platform.posId, platform.posName);
                reportPlatformEvent(platform.posName, impressionEventKey);
                reportImpressionEvent(platform.posId, AdSdk.AdType.interstitial);
                Utils.postEvent(AdEventType.INTERSTITIAL_SHOW);
            }

            @Override
            public void onAdLoaded() {
                new EventTracker.EventBuilder("ad_click_request_time").put("ID", platform.posName).setValue(SystemClock.uptimeMillis() - startTime).build().send();
                // As on the reward path, the instance that loaded is the one cached.
                fullScreenVideoAds.get(platform.posId).remove(ad[0]);
                // Full-screen video instances are stored in the interstitial cache, which
                // showInterstitial later casts back to FullScreenVideoAd.
                cacheInterstitialAd(platform.posId, ad[0], basePrice, platform.biddingPrice);
                reportPlatformEvent(platform.posName, fillEventKey);
                reportFillEvent(platform.posId, AdSdk.AdType.interstitial);
                if (callback != null)
                    callback.onLoadComplete(platform, false);
            }

            @Override
            public void onAdSkip(float v) {

            }
        };
        //广告初始化
        FullScreenVideoAd interstitialAd = ad[0] = new FullScreenVideoAd(context, platform.posId, fullScreenVideoAdListener);
        // Registered as pending before load() is called, as on the reward path.
        fullScreenVideoAds.get(platform.posId).add(interstitialAd);
        // Starts the full-screen request.
        interstitialAd.load();
    }

    /**
     * Interstitial load through the SDK's InterstitialAd class, built on the activity returned by
     * Utils.getActivity. Unlike the other paths, it keeps no pending list and caches the instance
     * itself once onAdReady fires.
     */
    private void loadLegacyInterstitial(final Platform platform, final AdLoadCallback callback, final int basePrice) {
        final long startTime = SystemClock.uptimeMillis();
        final InterstitialAd interstitialAd = new InterstitialAd(Utils.getActivity(), platform.posId);
        interstitialAd.setListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                new EventTracker.EventBuilder("ad_click_request_time").put("ID", platform.posName).setValue(SystemClock.uptimeMillis() - startTime).build().send();
                // The same instance object is cached, so the cache and the delayed retry below
                // refer to one ad.
                cacheInterstitialAd(platform.posId, interstitialAd, basePrice, platform.biddingPrice);
                reportPlatformEvent(platform.posName, fillEventKey);
                reportFillEvent(platform.posId, AdSdk.AdType.interstitial);
                if (callback != null) {
                    callback.onLoadComplete(platform, false);
                }
            }

            @Override
            public void onAdPresent() {
                // Uses onAdPresent and onAdDismissed as the show and close points for the shared
                // flag.
                adShowing = true;
                notifyAdLoaded(AdSdk.AdType.interstitial, platform.posId, platform.posName);
                reportPlatformEvent(platform.posName, impressionEventKey);
                reportImpressionEvent(platform.posId, AdSdk.AdType.interstitial);
                Utils.postEvent(AdEventType.INTERSTITIAL_SHOW);
            }

            @Override
            public void onAdClick(InterstitialAd ad) {
                reportFirstAdShow(AdSdk.AdType.interstitial, "baidu_ad_click", platform.posName);
                reportClickEvent(platform.posId, AdSdk.AdType.interstitial);
            }

            @Override
            public void onAdDismissed() {
                adShowing = false;
                notifyVideoAdListener(AdSdk.AdType.interstitial, platform.posId, platform.posName);
                Utils.postEvent(AdEventType.INTERSTITIAL_CLOSE);
            }

            @Override
            public void onAdFailed(String message) {
                reportError(message, platform.posName);
                // No pending list exists here, so failure only reports the error and timing, then
                // calls back with true.
                new EventTracker.EventBuilder("ad_click_request_time").put("ID", platform.posName).setValue(SystemClock.uptimeMillis() - startTime).build().send();
                if (callback != null) {
                    callback.onLoadComplete(platform, true);
                }
            }
        });
        // Requests the ad now. The loadAd call posted to the main handler repeats the request on
        // the same instance 200 ms later.
        interstitialAd.loadAd();
        //200毫秒后再请求一次广告
        UnionSdkUtils.getInstance().getMainHandler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, 200);
    }

    /**
     * Any exception from the cast, the readiness check or showing is caught and dropped. In that
     * case neither the show event nor the failure notice is sent.
     */
    private void showLegacyInterstitial(AdCallback callback, String posId, String posName) {
        try {
            InterstitialAd interstitialAd = (InterstitialAd) pollInterstitialAd(posId);
            // Here showAd() runs before the show event is sent, the reverse of the order in the
            // other show methods.
            if (interstitialAd != null && interstitialAd.isAdReady()) {
                interstitialAd.showAd();
                new EventTracker.EventBuilder("baidu_ad_show").put("ID", posName).build().send();
                return;
            }
            notifyAdFailed(AdSdk.AdType.interstitial, posId, posName);
        } catch (Exception e) {

        }
    }

    @Override
    protected void showInterstitial(AdCallback callback, String posId, String posName) {
        // The cast assumes the interstitial cache holds FullScreenVideoAd instances. There is no
        // catch here, so a different type would throw to the caller.
        FullScreenVideoAd interstitialAd = (FullScreenVideoAd) pollInterstitialAd(posId);
        if (interstitialAd != null && interstitialAd.isReady()) {
            new EventTracker.EventBuilder("baidu_ad_show").put("ID", posName).build().send();
            interstitialAd.show();
            return;
        }
        notifyAdFailed(AdSdk.AdType.interstitial, posId, posName);
    }

    /**
     * Generic ad events are not handled for this platform.
     */
    @Override
    protected void onAdEvent(int pos, String posId, String posName) {

    }

    @Override
    public void reportError(String message, String posName) {
        // The error ID joins placement name and message with an underscore. For example, "pos1"
        // and "no fill" become "pos1_no fill".
        new EventTracker.EventBuilder("baidu_ad_error").put("ID", (posName + "_" + message)).build().send();
    }

    @Override
    protected String getCurrentPlatform() {
        // Returns the platform identifier inherited from the base class.
        return baiduPlatform;
    }
}
