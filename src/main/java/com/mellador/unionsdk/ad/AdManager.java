/*
 * Chooses which ad network serves each banner, splash, reward-video, interstitial and feed
 * position, and runs the load, display, timeout and retry cycle for it. setup must run first: it
 * starts the background looper that fires timeout tasks, builds a provider for each network whose
 * required config values are non-empty, and derives per-type platform lists; init then indexes the
 * server-side positions and their priority levels. Each request method registers one AdTimeoutTask
 * per position id and asks getPlatform for an eligible platform. It then either shows that
 * platform at once or waits on the position's PlatformQueue and posts the show to the main
 * handler. Show callbacks update per-platform counters that the next getPlatform call reads, and
 * hideBanner and hideFeed total the shown time to decide whether the queue is refreshed.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.interfaces.AdController;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Plan;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.utils.AdEventType;
import com.mellador.unionsdk.utils.AudioFocusManager;
import com.mellador.unionsdk.utils.EventTracker;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Single process-wide instance obtained through getInstance; the private constructor prevents
 * others, and findPosInfo relies on that by reading the configuration back through getInstance.
 */
public class AdManager {
    private static String TAG = AdSdk.class.getName();
    /**
     * 短的超时时间
     */
    public static final long SHORT_TIMEOUT_MS = 4 * 1000;
    /**
     * 长的超时时间
     */
    public static final long LONG_TIMEOUT_MS = 10 * 1000;

    /**
     * When set, requestRewardVideo shows a toast and returns without registering a timeout or
     * taking audio focus; the other request methods do not consult it.
     */
    private boolean noAd;

    /**
     * Feed size in pixels, computed in setup from feedCustomSize or, failing that, from the first
     * csjFeed entry; it stays 0 when neither applies, and loadAd passes it to the csj and gdt feed
     * loaders.
     */
    private float feedWidth = 0, feedHeight = 0;
    /**
     * Banner size in pixels, computed in setup from bannerCustomSize only and exposed through
     * getBannerWidth and getBannerHeight.
     */
    private float bannerWidth = 0, bannerHeight = 0;
    /**
     * Bound to the HandlerThread started in setup, so timeout tasks fire off the main thread; it
     * is null until setup runs, and the request methods post to it without a null check.
     */
    private AdHandler handler;
    /**
     * One provider per ad network, left null when that network's ids are missing from the config;
     * dispatch sites check the field and cast it to the concrete class it was built with.
     */
    private AdController csjProvider;
    private AdController gdtProvider;
    private AdController mtgProvider;
    private AdController ksProvider;
    private AdController kleinProvider;
    private AdController baiduProvider;
    /**
     * Builder last passed to setup or configure; findPosInfo reads the per-network position arrays
     * from it, so it must be assigned before initPlatforms runs.
     */
    private UnionSdkUtils.UnionSdkBuilder adConfig;

    /**
     * Positions from init that have at least one hierarchy level, keyed by position id;
     * getPlatform returns null for any id missing here, and the failCount kept on these entries
     * caps splash, reward and interstitial retries.
     */
    private HashMap<Long, Game.PosInfo> posInfoById = new HashMap<>();
    /**
     * One PlatformQueue per position id, built by buildQueues for every position, including those
     * with empty hierarchies; the try methods wait on it when no platform is ready, and show and
     * hide paths refresh it.
     */
    private HashMap<Long, PlatformQueue> platformQueues = new HashMap<>();
    /**
     * Per ad type, the vendors from initPlatforms' candidate list whose first configured position
     * has both an id and a name, kept in candidate order.
     */
    private HashMap<AdSdk.AdType, AdSdk.AdVendor[]> platformsByType = new HashMap<>();
    private HashMap<AdSdk.AdType, Integer> typeCounts = new HashMap<>();
    /**
     * Per ad type, the Platform objects built alongside platformsByType; getPlatforms hands out
     * these list objects themselves.
     */
    private HashMap<AdSdk.AdType, List<Platform>> platformListByType = new HashMap<>();

    // Timeout tasks remove their entry on the background looper while requests use the map on the
    // main thread.
    private Map<Long, AdTimeoutTask> timeoutTasks = new ConcurrentHashMap<>();

    /**
     * Server-side configuration stored by init; getPosId searches its posInfo list.
     */
    private Game game;
    private List<Plan> plans;
    private String title;
    /**
     * Set by requestBanner and cleared by hideBanner; a queued banner platform that becomes ready
     * after hideBanner is dropped instead of shown.
     */
    private boolean bannerActive = false;
    /**
     * Hook handed to the gdt and mtg providers so they can zero the accumulated show time of the
     * current feed or banner.
     */
    public interface AdStateListener {
        void reset(boolean isFeed);
        void resetShowTime(boolean isFeed);
    }
    /**
     * Platform last passed to showBanner and cleared by hideBanner, which uses it to total display
     * time and to choose which provider to close.
     */
    private Platform currentBanner;
    /**
     * Platform last passed to showFeed and cleared by hideFeed, used the same way for feed ads.
     */
    private Platform currentFeed;

    /**
     * reset and resetShowTime behave the same: they zero countAdShowTime on currentFeed when
     * isFeed is true, or on currentBanner otherwise, and do nothing when that platform is null.
     */
    private AdStateListener stateListener = new AdStateListener() {
        @Override
        public void reset(boolean isFeed) {
            resetShowTime(isFeed);
        }
        @Override
        public void resetShowTime(boolean isFeed) {
            if (isFeed) {
                if (currentFeed != null) {
                    currentFeed.countAdShowTime = 0;
                }
            } else {
                if (currentBanner != null) {
                    currentBanner.countAdShowTime = 0;
                }
            }
        }
    };

    /**
     * Starts each provider built so far; setup calls it after creating them. ksProvider,
     * kleinProvider and baiduProvider are cast to their own classes, while the other three go
     * through BaseAdManager.
     */
    private void startProviders() {
        if (csjProvider != null) {
            ((BaseAdManager) csjProvider).start();
        }
        if (gdtProvider != null) {
            ((BaseAdManager) gdtProvider).start();
        }
        if (mtgProvider != null) {
            ((BaseAdManager) mtgProvider).start();
        }
        if (ksProvider != null) {
            ((KsProvider) ksProvider).start();
        }
        if (kleinProvider != null) {
            ((KleinProvider) kleinProvider).start();
        }
        if (baiduProvider != null) {
            ((BaiduAdPlatform) baiduProvider).start();
        }
    }


    /**
     * 初始化广告数据
     *
     * @param context 上下文
     * @param game    广告数据
     */
    public void init(Context context, Game game) {
        // Must follow setup. Positions without hierarchy levels are kept out of posInfoById, so
        // getPlatform returns null for them and their requests can only wait on the queue; entries
        // from an earlier init with the same id are overwritten, and other earlier entries stay.
        this.game = game;

        for (Game.PosInfo pos : game.posInfo) {
            if (pos.hierarchies != null && pos.hierarchies.size() > 0) {
                posInfoById.put(pos.id, pos);
            }
        }
        // Queues are built for all positions, not only those kept above, so every server-side
        // position id has a PlatformQueue to wait on.
        buildQueues();

        // AdSdk.initListener is notified before the INIT_COMPLETE event is posted.
        if (AdSdk.initListener != null) {
            AdSdk.initListener.onInit(game);
        }

        Utils.postEvent(AdEventType.INIT_COMPLETE);

        Logger.log(TAG, "初始化完成");
    }

    public boolean getNoAd() {
        return noAd;
    }

    public void setNoAd(boolean noAd) {
        this.noAd = noAd;
    }

    public UnionSdkUtils.UnionSdkBuilder getAdConfig() {
        return adConfig;
    }

    /**
     * 构建每个广告位的平台列表
     */
    private void buildQueues() {
        // 广告位信息
        Game.PosInfo pos;
        // Re-running replaces the queue for an existing id with a new one, and a duplicate id
        // within one game keeps the last position's queue.
        for (int i = 0; i < game.posInfo.size(); i++) {
            pos = game.posInfo.get(i);
            PlatformQueue queue = new PlatformQueue(pos.getPosType(), pos);
            platformQueues.put(pos.id, queue);
        }
    }

    /**
     * 初始化广告代理平台
     *
     * @param context 上下文
     * @param config  广告配置
     */
    public void configure(Context context, UnionSdkUtils.UnionSdkBuilder config) {
        // Unlike setup, this keeps any provider already built and only pushes the new ids into it;
        // a network seen for the first time is created and started at once. Ad sizes and the
        // per-type platform lists are not recomputed, so they still reflect the setup call.
        this.adConfig = config;
        if (!TextUtils.isEmpty(config.gdtAppId)) {
            if (gdtProvider != null) {
                ((GdtProvider) gdtProvider).updateConfig(context, config.gdtAppId);
            } else {
                // Starting here rather than through startProviders lets a network added later come
                // up without restarting the others.
                gdtProvider = new GdtProvider(context, config.gdtAppId, stateListener);
                ((BaseAdManager) gdtProvider).start();
            }

        }
        if (!TextUtils.isEmpty(config.csjAppId)) {
            if (csjProvider != null) {
                ((BaseExpressAdManager) csjProvider).updateConfig(context, config.csjAppId, config.csjAppName);
            } else {
                csjProvider = new ExpressAdManager(context, config.csjAppId, config.csjAppName, config);
                ((BaseAdManager) csjProvider).start();
            }
        }
        // mtg needs both an app id and an app key, and ks below needs both an id and a name; if
        // either is empty the network is skipped and an existing provider keeps its previous
        // config.
        if (!TextUtils.isEmpty(config.mtgAppId) && !TextUtils.isEmpty(config.mtgAppKey)) {
            if (mtgProvider != null) {
                ((MtgProvider) mtgProvider).updateConfig(context, config.mtgAppId, config.mtgAppKey);
            } else {
                mtgProvider = new MtgProvider(context, config.mtgAppId, config.mtgAppKey, stateListener);
                ((BaseAdManager) mtgProvider).start();
            }
        }
        if (!TextUtils.isEmpty(config.ksAppId) && !TextUtils.isEmpty(config.ksAppName)) {
            if (ksProvider != null) {
                ((KsProvider) ksProvider).updateConfig(context, config.ksAppId, config.ksAppName);
            } else {
                ksProvider = new KsProvider(context, config.ksAppId, config.ksAppName);
                ((BaseAdManager) ksProvider).start();
            }
        }
        if (!TextUtils.isEmpty(config.kleinAppId)) {
            if (kleinProvider != null) {
                ((KleinProvider) kleinProvider).updateConfig(config.kleinAppId);
            } else {
                kleinProvider = new KleinProvider(context, config.kleinAppId);
                ((BaseAdManager) kleinProvider).start();
            }
        }
        if (!TextUtils.isEmpty(config.baiduAppId)) {
            if (baiduProvider != null) {
                ((BaiduAdPlatform) baiduProvider).updateConfig(config.baiduAppId);
            } else {
                baiduProvider = new BaiduAdPlatform(context, config.baiduAppId);
                ((BaseAdManager) baiduProvider).start();
            }
        }
    }

    /**
     * 初始化广告平台
     *
     * @param context
     * @param config
     */
    public void setup(Context context, UnionSdkUtils.UnionSdkBuilder config) {
        // adConfig is assigned first because initPlatforms, called at the end, reads it back
        // through getInstance; the HandlerThread is started here so handler is non-null once
        // requests begin posting timeouts.
        adConfig = config;
        HandlerThread thread = new HandlerThread(SingletonHolder.class.getName());
        thread.start();
        handler = new AdHandler(thread.getLooper());

        if (!TextUtils.isEmpty(config.gdtAppId)) {
            gdtProvider = new GdtProvider(context, config.gdtAppId, stateListener);
        }

        // 计算信息流尺寸
        if (config.feedCustomSize != null) {
            // The scale maps design-draft units to screen pixels. Mode 1 scales by width and mode
            // 2 by height; any other mode leaves the scale at 0, so both sizes become 0. Example:
            // a 600x400 feed on a 750-wide design with a 1080-pixel screen in mode 1 gives a scale
            // of 1.44, so feedWidth is 864 and feedHeight is 576.
            float scale = 0;
            if (config.feedCustomSize.mode == 1) {
                // 设计稿分辨率为基准的宽计算
                scale = context.getResources().getDisplayMetrics().widthPixels / (float) config.feedCustomSize.designResolutionWidth;
            } else if (config.feedCustomSize.mode == 2) {
                // 设计稿分辨率为基准的高计算
                scale = context.getResources().getDisplayMetrics().heightPixels / (float) config.feedCustomSize.designResolutionHeight;
            }
            feedWidth = config.feedCustomSize.width * scale;
            feedHeight = config.feedCustomSize.height * scale;
        }

        // 计算banner尺寸
        if (config.bannerCustomSize != null) {
            // Same scaling as the feed, using the banner's own mode and design resolution.
            float scale = 0;
            if (config.bannerCustomSize.mode == 1) {
                // 设计稿分辨率为基准的宽计算
                scale = context.getResources().getDisplayMetrics().widthPixels / (float) config.bannerCustomSize.designResolutionWidth;
            } else if (config.bannerCustomSize.mode == 2) {
                // 设计稿分辨率为基准的高计算
                scale = context.getResources().getDisplayMetrics().heightPixels / (float) config.bannerCustomSize.designResolutionHeight;
            }
            bannerWidth = config.bannerCustomSize.width * scale;
            bannerHeight = config.bannerCustomSize.height * scale;
        }
        if (!TextUtils.isEmpty(config.csjAppId)) {
            csjProvider = new ExpressAdManager(context, config.csjAppId, config.csjAppName, config);

            // Fallback feed size: only when no feedCustomSize was given and the first csjFeed
            // entry has positive width and height is that entry scaled instead. Without a csjAppId
            // this branch is never reached.
            if (config.feedCustomSize == null) {
                if (config.csjFeed != null && config.csjFeed.length > 0 && config.csjFeed[0].width > 0 && config.csjFeed[0].height > 0) {
                    float scale = 0;
                    if (config.csjFeed[0].mode == 1) {
                        // 设计稿分辨率为基准的宽计算
                        scale = context.getResources().getDisplayMetrics().widthPixels / (float) config.csjFeed[0].designResolutionWidth;
                    } else if (config.csjFeed[0].mode == 2) {
                        // 设计稿分辨率为基准的高计算
                        scale = context.getResources().getDisplayMetrics().heightPixels / (float) config.csjFeed[0].designResolutionHeight;
                    }
                    feedWidth = config.csjFeed[0].width * scale;
                    feedHeight = config.csjFeed[0].height * scale;
                }
            }
        }
        if (!TextUtils.isEmpty(config.mtgAppId) && !TextUtils.isEmpty(config.mtgAppKey)) {
            mtgProvider = new MtgProvider(context, config.mtgAppId, config.mtgAppKey, stateListener);
        }
        if (!TextUtils.isEmpty(config.ksAppId) && !TextUtils.isEmpty(config.ksAppName)) {
            ksProvider = new KsProvider(context, config.ksAppId, config.ksAppName);
        }
        if (!TextUtils.isEmpty(config.kleinAppId)) {
            kleinProvider = new KleinProvider(context, config.kleinAppId);
        }
        if (!TextUtils.isEmpty(config.baiduAppId)) {
            baiduProvider = new BaiduAdPlatform(context, config.baiduAppId);
        }
        // Per-type platform lists are derived from adConfig before the providers are started.
        initPlatforms();
        startProviders();
    }

    /**
     * Forwards pause to each non-null provider; ksProvider goes through its own class and the rest
     * through BaseAdManager.
     */
    public void pause() {
        if (csjProvider != null) {
            ((BaseAdManager) csjProvider).pause();
        }
        if (gdtProvider != null) {
            ((BaseAdManager) gdtProvider).pause();
        }
        if (mtgProvider != null) {
            ((BaseAdManager) mtgProvider).pause();
        }
        if (ksProvider != null) {
            ((KsProvider) ksProvider).pause();
        }
        if (kleinProvider != null) {
            ((BaseAdManager) kleinProvider).pause();
        }
        if (baiduProvider != null) {
            ((BaseAdManager) baiduProvider).pause();
        }
    }

    private AdManager() {
    }

    /**
     * Banner and feed sizes are in pixels as computed by setup; they are 0 before setup or when
     * the configured mode is neither 1 nor 2.
     */
    public float getBannerHeight() {
        return bannerHeight;
    }

    public float getBannerWidth() {
        return bannerWidth;
    }

    public float getFeedHeight() {
        return feedHeight;
    }

    public float getFeedWidth() {
        return feedWidth;
    }

    /**
     * 获取单例
     */
    public static AdManager getInstance() {
        // The first call loads SingletonHolder, which creates the instance; JVM class
        // initialisation makes that happen once even with concurrent callers.
        return SingletonHolder.instance;
    }

    /**
     * 初始化每位广告位的平台列表优先级数据
     */
    private void initPlatforms() {
        // Candidate vendor order per type: csj, gdt and mtg by default; csj and gdt for splash and
        // feed; all six for reward video and interstitial. A vendor is kept only when findPosInfo
        // yields a position with a non-empty posId and posName.
        for (AdSdk.AdType posType : AdSdk.AdType.values()) {
            AdSdk.AdVendor[] platforms = new AdSdk.AdVendor[]{AdSdk.AdVendor.csj,
                    AdSdk.AdVendor.gdt, AdSdk.AdVendor.mtg};
            if (posType == AdSdk.AdType.splash) {
                platforms = new AdSdk.AdVendor[]{AdSdk.AdVendor.csj, AdSdk.AdVendor.gdt};
            } else if (posType == AdSdk.AdType.feed) {
                platforms = new AdSdk.AdVendor[]{AdSdk.AdVendor.csj, AdSdk.AdVendor.gdt};
            }
            if (posType == AdSdk.AdType.rewardVideo) {
                platforms = new AdSdk.AdVendor[]{AdSdk.AdVendor.csj, AdSdk.AdVendor.gdt,
                        AdSdk.AdVendor.mtg, AdSdk.AdVendor.ks, AdSdk.AdVendor.klein, AdSdk.AdVendor.baidu};
            } else if (posType == AdSdk.AdType.interstitial) {
                platforms = new AdSdk.AdVendor[]{AdSdk.AdVendor.csj, AdSdk.AdVendor.gdt,
                        AdSdk.AdVendor.mtg, AdSdk.AdVendor.ks, AdSdk.AdVendor.klein, AdSdk.AdVendor.baidu};
            }

            List<Platform> platformList = new ArrayList<>();
            List<AdSdk.AdVendor> adVendorList = new ArrayList<>();
            // Example: for splash with only gdtSplash configured, csj is dropped because
            // findPosInfo returns null, so the splash vendor array holds just gdt and the list
            // holds one Platform.
            for (AdSdk.AdVendor adVendor : platforms) {
                PosInfo posInfo = findPosInfo(posType, adVendor);
                if (posInfo != null && !TextUtils.isEmpty(posInfo.posId) &&
                        !TextUtils.isEmpty(posInfo.posName)) {
                    Platform platform = new Platform(adVendor.getValue(), posInfo.posId,
                            posInfo.posName);
                    platformList.add(platform);
                    adVendorList.add(adVendor);
                }
            }

            // Results are stored for every AdType, so after setup getPlatforms finds a key for
            // each type, possibly with an empty list.
            platformsByType.put(posType, adVendorList.toArray(new AdSdk.AdVendor[adVendorList.size()]));
            platformListByType.put(posType, platformList);
        }
    }

    /**
     * Only the first element of each per-network position array is used. csj and gdt cover reward
     * video, feed, splash, interstitial and banner; mtg covers reward video, interstitial and
     * banner; ks, klein and baidu cover reward video and interstitial. Any other combination, or a
     * null or empty array, gives null.
     */
    private PosInfo findPosInfo(AdSdk.AdType posType, AdSdk.AdVendor posVendor) {
        PosInfo posInfo = null;
        switch (posVendor) {
            case csj:
                switch (posType) {
                    case rewardVideo:
                        if (AdManager.getInstance().getAdConfig().csjRewardVideo != null
                                && AdManager.getInstance().getAdConfig().csjRewardVideo.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().csjRewardVideo[0];
                        }
                        break;
                    case feed:
                        if (AdManager.getInstance().getAdConfig().csjFeed != null
                                && AdManager.getInstance().getAdConfig().csjFeed.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().csjFeed[0];
                        }
                        break;
                    case splash:
                        if (AdManager.getInstance().getAdConfig().csjSplash != null
                                && AdManager.getInstance().getAdConfig().csjSplash.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().csjSplash[0];
                        }
                        break;
                    case interstitial:
                        if (AdManager.getInstance().getAdConfig().csjInterstitial != null
                                && AdManager.getInstance().getAdConfig().csjInterstitial.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().csjInterstitial[0];
                        }
                        break;
                    case banner:
                        if (AdManager.getInstance().getAdConfig().csjBanner != null
                                && AdManager.getInstance().getAdConfig().csjBanner.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().csjBanner[0];
                        }
                        break;
                    default:
                        break;
                }
                break;
            case gdt:
                switch (posType) {
                    case rewardVideo:
                        if (AdManager.getInstance().getAdConfig().gdtRewardVideo != null
                                && AdManager.getInstance().getAdConfig().gdtRewardVideo.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().gdtRewardVideo[0];
                        }
                        break;
                    case feed:
                        if (AdManager.getInstance().getAdConfig().gdtFeed != null
                                && AdManager.getInstance().getAdConfig().gdtFeed.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().gdtFeed[0];
                        }
                        break;
                    case splash:
                        if (AdManager.getInstance().getAdConfig().gdtSplash != null
                                && AdManager.getInstance().getAdConfig().gdtSplash.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().gdtSplash[0];
                        }
                        break;
                    case interstitial:
                        if (AdManager.getInstance().getAdConfig().gdtInterstitial != null
                                && AdManager.getInstance().getAdConfig().gdtInterstitial.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().gdtInterstitial[0];
                        }
                        break;
                    case banner:
                        if (AdManager.getInstance().getAdConfig().gdtBanner != null
                                && AdManager.getInstance().getAdConfig().gdtBanner.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().gdtBanner[0];
                        }
                        break;
                    default:
                        break;
                }
                break;
            case mtg:
                switch (posType) {
                    case rewardVideo:
                        if (AdManager.getInstance().getAdConfig().mtgRewardVideo != null
                                && AdManager.getInstance().getAdConfig().mtgRewardVideo.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().mtgRewardVideo[0];
                        }
                        break;
                    case interstitial:
                        if (AdManager.getInstance().getAdConfig().mtgInterstitial != null
                                && AdManager.getInstance().getAdConfig().mtgInterstitial.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().mtgInterstitial[0];
                        }
                        break;
                    case banner:
                        if (AdManager.getInstance().getAdConfig().mtgBanner != null
                                && AdManager.getInstance().getAdConfig().mtgBanner.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().mtgBanner[0];
                        }
                        break;
                    default:
                        break;
                }
                break;
            case ks:
                switch (posType) {
                    case rewardVideo:
                        if (AdManager.getInstance().getAdConfig().ksRewardVideo != null
                                && AdManager.getInstance().getAdConfig().ksRewardVideo.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().ksRewardVideo[0];
                        }
                        break;
                    case interstitial:
                        if (AdManager.getInstance().getAdConfig().ksInterstitial != null
                                && AdManager.getInstance().getAdConfig().ksInterstitial.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().ksInterstitial[0];
                        }
                        break;
                    default:
                        break;
                }
                break;
            case klein:
                switch (posType) {
                    case rewardVideo:
                        if (AdManager.getInstance().getAdConfig().kleinRewardVideo != null
                                && AdManager.getInstance().getAdConfig().kleinRewardVideo.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().kleinRewardVideo[0];
                        }
                        break;
                    case interstitial:
                        if (AdManager.getInstance().getAdConfig().kleinInterstitial != null
                                && AdManager.getInstance().getAdConfig().kleinInterstitial.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().kleinInterstitial[0];
                        }
                        break;
                    default:
                        break;
                }
                break;
            case baidu:
                switch (posType) {
                    case rewardVideo:
                        if (AdManager.getInstance().getAdConfig().baiduRewardVideo != null
                                && AdManager.getInstance().getAdConfig().baiduRewardVideo.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().baiduRewardVideo[0];
                        }
                        break;
                    case interstitial:
                        if (AdManager.getInstance().getAdConfig().baiduInterstitial != null
                                && AdManager.getInstance().getAdConfig().baiduInterstitial.length > 0) {
                            posInfo = AdManager.getInstance().getAdConfig().baiduInterstitial[0];
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
        return posInfo;
    }

    /**
     * 获取对应广告位的平台列表
     *
     * @param posType 广告位类型
     * @return
     */
    public List<Platform> getPlatforms(AdSdk.AdType posType) {
        // Returns the stored list itself, so changes a caller makes show up here; before setup, or
        // for a type with no entry, a new empty list is returned.
        if (platformListByType != null && platformListByType.containsKey(posType)) {
            return platformListByType.get(posType);
        }
        return new ArrayList<>();
    }

    /**
     * banner广告加载
     *
     * @param platform
     * @param callback
     */
    public void loadBanner(int platformType, AdSdk.AdType posType, Platform platform, AdLoadCallback callback) {
        // Does nothing unless posType is banner; it then routes to csj, gdt or mtg by platformType
        // with platform.basePrice and ignores other networks. With the matching provider null, no
        // provider is called and so the callback is not reached.
        if (posType == AdSdk.AdType.banner) {
            if (platformType == AdSdk.AdVendor.csj.getValue()) {
                if (csjProvider != null) {
                    ((ExpressAdManager) csjProvider).loadBannerAd(platform, callback, platform.basePrice);
                } else {
                    return;
                }
            }
            if (platformType == AdSdk.AdVendor.gdt.getValue()) {
                if (gdtProvider != null) {
                    ((GdtProvider) gdtProvider).loadBannerAd(platform, callback, platform.basePrice);
                } else {
                    return;
                }
            }
            if (platformType == AdSdk.AdVendor.mtg.getValue()) {
                if (mtgProvider != null) {
                    ((MtgProvider) mtgProvider).loadBannerAd(platform, callback, platform.basePrice);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * MTG预加载
     *
     * @param posType
     * @param platform
     * @param callback
     */
    public void loadMtg(int platformType, AdSdk.AdType posType, Platform platform, AdLoadCallback callback) {
        // Preloads through mtgProvider only when platformType is mtg; posType is not used, and for
        // any other type or a null provider nothing is called.
        if (platformType == AdSdk.AdVendor.mtg.getValue()) {
            if (mtgProvider != null) {
                mtgProvider.preload(platform, callback);
            } else {
                return;
            }
        }
    }

    /**
     * 加载广告
     *
     * @param posType  广告位类别
     * @param platform 广告对象
     * @param callback 异步回调
     */
    public void loadAd(int platformType, AdSdk.AdType posType, Platform platform, AdLoadCallback callback, int basePrice) {
        // Routing table: csj and gdt take feed, splash, reward video and interstitial; mtg takes
        // splash, reward video and interstitial; ks takes reward video and interstitial; klein and
        // baidu receive any posType. For an unmatched pair, an unknown platformType or a null
        // provider, nothing here calls the AdLoadCallback, and showSplash waits on exactly that
        // callback.
        if (platformType == AdSdk.AdVendor.csj.getValue()) {
            if (csjProvider != null) {
                switch (posType) {
                    // Feed loads use feedWidth and feedHeight from setup, which are 0 if setup
                    // derived no size; csj also receives two extra zero arguments.
                    case feed:
                        ((ExpressAdManager) csjProvider).loadFeedAd(platform, feedWidth, feedHeight,
                                0, 0, callback, basePrice);
                        break;
                    case splash:
                        ((ExpressAdManager) csjProvider).loadSplashAd(platform, callback, basePrice);
                        break;
                    case rewardVideo:
                    case interstitial:
                        csjProvider.load(platform, callback, basePrice, posType);
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        } else if (platformType == AdSdk.AdVendor.gdt.getValue()) {
            if (gdtProvider != null) {
                switch (posType) {
                    case feed:
                        ((GdtProvider) gdtProvider).loadFeedAd(platform, feedWidth, feedHeight, callback, basePrice);
                        break;
                    case splash:
                        ((GdtProvider) gdtProvider).loadSplashAd(platform, callback, basePrice);
                        break;
                    case rewardVideo:
                    case interstitial:
                        gdtProvider.load(platform, callback, basePrice, posType);
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        } else if (platformType == AdSdk.AdVendor.mtg.getValue()) {
            if (mtgProvider != null) {
                switch (posType) {
                    case splash:
                        ((MtgProvider) mtgProvider).loadSplashAd(callback, platform, basePrice);
                        break;
                    case rewardVideo:
                    case interstitial:
                        mtgProvider.load(platform, callback, basePrice, posType);
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        } else if (platformType == AdSdk.AdVendor.ks.getValue()) {
            if (ksProvider != null) {
                switch (posType) {
                    case rewardVideo:
                    case interstitial:
                        ksProvider.load(platform, callback, basePrice, posType);
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        } else if (platformType == AdSdk.AdVendor.klein.getValue()) {
            if (kleinProvider != null) {
                kleinProvider.load(platform, callback, basePrice, posType);
            } else {
                return;
            }
        } else if (platformType == AdSdk.AdVendor.baidu.getValue()) {
            if (baiduProvider != null) {
                baiduProvider.load(platform, callback, basePrice, posType);
            } else {
                return;
            }
        }
    }

    /**
     * 是否需要竞价
     *
     * @param pos 广告位
     * @return
     */
    private boolean hasBidding(Game.PosInfo pos) {
        // True as soon as any platform on any level has basePrice 2; getPlatform then hands
        // reward-video and interstitial selection to pickHighestPrice instead of walking the
        // levels.
        for (List<Platform> level : pos.hierarchies) {
            for (int j = 0; j < level.size(); j++) {
                Platform platform = level.get(j);
                if (platform.basePrice == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 竞价时，选择价格最高的平台
     *
     * @param hierarchies 广告位平台列表
     * @param posType     广告位类型
     * @return
     */
    private Platform pickHighestPrice(List<List<Platform>> hierarchies, int posType) {
        // Collects, from each non-null provider, the first AdModel of every non-empty list in
        // getBiddingAds(posType), keyed by the map key. A key returned by two providers keeps the
        // later one, in the order csj, gdt, mtg, ks, klein, baidu.
        HashMap<String, AdModel> priceInfos = new  HashMap<>();
        if (csjProvider != null && csjProvider.getBiddingAds(posType).size() > 0) {
            Iterator<Map.Entry<String, List<AdModel>>> it = csjProvider.getBiddingAds(posType).entrySet().iterator();
            Map.Entry<String, List<AdModel>> adModel;
            while (it.hasNext()) {
                adModel = it.next();
                if (adModel.getValue().size() > 0) {
                    priceInfos.put(adModel.getKey(), adModel.getValue().get(0));
                }
            }
        }
        if (gdtProvider != null && gdtProvider.getBiddingAds(posType).size() > 0) {
            Iterator<Map.Entry<String, List<AdModel>>> it = gdtProvider.getBiddingAds(posType).entrySet().iterator();
            Map.Entry<String, List<AdModel>> adModel;
            while (it.hasNext()) {
                adModel = it.next();
                if (adModel.getValue().size() > 0) {
                    priceInfos.put(adModel.getKey(), adModel.getValue().get(0));
                }
            }
        }
        if (mtgProvider != null && mtgProvider.getBiddingAds(posType).size() > 0) {
            Iterator<Map.Entry<String, List<AdModel>>> it = mtgProvider.getBiddingAds(posType).entrySet().iterator();
            Map.Entry<String, List<AdModel>> adModel;
            while (it.hasNext()) {
                adModel = it.next();
                if (adModel.getValue().size() > 0) {
                    priceInfos.put(adModel.getKey(), adModel.getValue().get(0));
                }
            }
        }
        if (ksProvider != null && ksProvider.getBiddingAds(posType).size() > 0) {
            Iterator<Map.Entry<String, List<AdModel>>> it = ksProvider.getBiddingAds(posType).entrySet().iterator();
            Map.Entry<String, List<AdModel>> adModel;
            while (it.hasNext()) {
                adModel = it.next();
                if (adModel.getValue().size() > 0) {
                    priceInfos.put(adModel.getKey(), adModel.getValue().get(0));
                }
            }
        }
        if (kleinProvider != null && kleinProvider.getBiddingAds(posType).size() > 0) {
            Iterator<Map.Entry<String, List<AdModel>>> it = kleinProvider.getBiddingAds(posType).entrySet().iterator();
            Map.Entry<String, List<AdModel>> adModel;
            while (it.hasNext()) {
                adModel = it.next();
                if (adModel.getValue().size() > 0) {
                    priceInfos.put(adModel.getKey(), adModel.getValue().get(0));
                }
            }
        }
        if (baiduProvider != null && baiduProvider.getBiddingAds(posType).size() > 0) {
            Iterator<Map.Entry<String, List<AdModel>>> it = baiduProvider.getBiddingAds(posType).entrySet().iterator();
            Map.Entry<String, List<AdModel>> adModel;
            while (it.hasNext()) {
                adModel = it.next();
                if (adModel.getValue().size() > 0) {
                    priceInfos.put(adModel.getKey(), adModel.getValue().get(0));
                }
            }
        }

        //价格从高到低的平台posId
        if (priceInfos.size() > 0) {
            List<Map.Entry<String, AdModel>> list = new ArrayList<Map.Entry<String, AdModel>>(priceInfos.entrySet());
            // Sorts from the highest price down, and equal prices put the higher basePrice first.
            // Example: entries priced 120 with basePrice 2, 80 with basePrice 1 and 120 with
            // basePrice 1 end up ordered as 120/2, 120/1, 80/1.
            Collections.sort(list, new Comparator<Map.Entry<String, AdModel>>() {
                public int compare(Map.Entry<String, AdModel> obj1, Map.Entry<String, AdModel> obj2) {
                    int num = obj1.getValue().price - obj2.getValue().price;
                    if (num == 0) {
                        return obj1.getValue().basePrice - obj2.getValue().basePrice == 0 ? 0 : obj1.getValue().basePrice - obj2.getValue().basePrice > 0 ? -1 : 1;
                    } else {
                        return obj1.getValue().price - obj2.getValue().price > 0 ? -1 : 1;
                    }
                }
            });

            // Only the top entry is matched against the hierarchies' posIds. If no platform
            // carries that posId, the method returns null rather than trying the next price, and
            // getPlatform passes that null on.
            String highestPosId = list.get(0).getKey();
            for (List<Platform> level : hierarchies) {
                for (Platform platform : level) {
                    if (platform.posId.equals(highestPosId)) {
                        Logger.log("which platform", getAdTypeName(posType) + "," + "价格高优先展示" + "," + "," + "广告位名称:" +
                                platform.posName + "," +
                                "价格:" + platform.biddingPrice);
                        return platform;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 选择合适的广告平台
     *
     * @param posId   广告位id
     * @param posType 广告位类型
     * @param time    请求开始时间
     * @return
     */
    private Platform getPlatform(long posId, int posType, long time) {
        // Positions absent from posInfoById yield null, and the caller then falls back to waiting
        // on the PlatformQueue.
        if (!posInfoById.containsKey(posId)) {
            return null;
        }

        Game.PosInfo pos = posInfoById.get(posId);

        // Bidding applies only to reward video and interstitial; when it is used, the level walk
        // below is skipped entirely, including the cache-count and latency events.
        if (posType == AdSdk.AdType.rewardVideo.getValue() || posType == AdSdk.AdType.interstitial.getValue()) {
            if (hasBidding(pos)) {
                return pickHighestPrice(pos.hierarchies, posType);
            }
        }
        // 选中的广告平台
        Platform maxPlatform = null;
        // Sums cached ads over every platform on every level, even after a platform has been
        // chosen, and is reported in the ad_cache_number event.
        int cacheCount = 0;
        // 广告平台
        Platform platform;
        // 同一层级的平台列表
        List<Platform> levelPlatforms;
        //可以播放广告的列表
        List<Platform> listPlatforms;
        // 遍历
        for (int i = 0; i < pos.hierarchies.size(); i++) {
            // 当前层列表
            levelPlatforms = pos.hierarchies.get(i);
            // 可以播放广告的列表
            listPlatforms = new ArrayList<>();
            // 遍历平台列表
            for (int j = 0; j < levelPlatforms.size(); j++) {
                // 获取平台
                platform = levelPlatforms.get(j);

                // 已存在cache中广告数量
                int count = getCachedCount(platform, pos.getPosType());
                // The count is added before eligibility is checked. A platform is a candidate only
                // while no earlier level has produced a choice and its last show did not fail.
                // Splash needs nothing more, banner needs failCount below 3 and a cached ad, and
                // every other type needs a cached ad. A platform passed over has its lastTime
                // reset to 0.
                cacheCount += count;

                // 选择为可以展示的平台
                if (maxPlatform == null && !platform.lastShowFail) {
                    // 开屏
                    if (pos.posType == AdSdk.AdType.splash.getValue()) {
                        listPlatforms.add(platform);
                    } else if (pos.posType == AdSdk.AdType.banner.getValue()) {
                        // Example: a banner platform with 2 cached ads but failCount 3 is passed
                        // over until a successful show in showBanner resets failCount to 0.
                        if (platform.failCount < 3 && count > 0) {
                            listPlatforms.add(platform);
                        } else {
                            platform.lastTime = 0;
                        }
                    } else {
                        // 如果已存在缓存广告，则可以展示缓存广告位
                        if (count > 0) {
                            listPlatforms.add(platform);
                        } else {
                            platform.lastTime = 0;
                        }
                    }
                } else {
                    // 清理是否失败，为下次展示做准备
                    if (platform.lastShowFail) {
                        // A failed platform sits out one selection only, because the flag is
                        // cleared here and the next getPlatform call may pick it again. Platforms
                        // on levels after the one that produced a choice also land here.
                        platform.lastShowFail = false;
                    }
                    platform.lastTime = 0;
                }
            }

            // The first level with at least one candidate decides the result; later levels produce
            // no candidates because maxPlatform is already set by then.
            if (pos.hierarchies.get(i).size() > 0) {
                if (listPlatforms.size() > 0) {
                    for (int j = 0; j < listPlatforms.size(); j++) {
                        // 获取平台
                        platform = listPlatforms.get(j);
                        // 广告平台为空
                        if (maxPlatform == null) {
                            // 广告平台已展示的广告次数
                            if (platform.basePrice == 1) {
                                // basePrice 1 selects the platform at once, skipping the repelling
                                // window and the show limit.
                                maxPlatform = platform;
                            } else if ((int) ((SystemClock.uptimeMillis() - platform.lastTime) / 1000) <= platform.repellingTime
                                    || (platform.adShowCount !=0 && platform.adShowCount >= platform.limit)) {
                                // Skipped when the whole seconds since lastTime are at most
                                // repellingTime, or when a non-zero adShowCount has reached limit.
                                // Example: with repellingTime 30 and lastTime 12 s ago, 12 <= 30,
                                // so the platform is skipped. Zeroing lastTime here means the next
                                // call measures from uptime 0, so the platform is no longer
                                // repelled on that call.
                                platform.lastTime = 0;
                            } else {
                                maxPlatform = platform;
                            }
                        } else {
                            // Candidates after the chosen one on the same level have their
                            // lastTime cleared as well.
                            platform.lastTime = 0;
                        }
                    }
                    // A level with any candidate therefore never yields null: if every candidate
                    // was repelled or at its limit, the first in level order is returned.
                    if (maxPlatform == null) {
                        // 保证全部平台屏蔽，每次展示第一个
                        maxPlatform = listPlatforms.get(0);
                    }
                }
            }
        }

        // 缓存数量上报
        new EventTracker.EventBuilder("ad_cache_number").put("Placement",
                getAdTypeName(pos.posType) + "_" + cacheCount).build()
                .send();

        // 记录广告选中耗时
        long costTime = SystemClock.uptimeMillis() - time;
        // Selection time is measured from the given start time; retries pass a fresh time, so each
        // attempt is reported on its own.
        new EventTracker.EventBuilder("ad_cache_check")
                .put("Placement", getAdTypeName(posType))
                .setValue(costTime).build().send();

        // For planType 1 the log shows the platform's sortInt; for other plans it shows
        // adShowCount.
        if (maxPlatform != null) {
            if (pos.planType == 1) {
                Logger.log("which platform","层级:" + maxPlatform.hierarchy + "," +
                        "名字:" + maxPlatform.name + "," +
                        "顺序:" + maxPlatform.sortInt + "," +
                        "广告ID:" + maxPlatform.posId + "," +
                        "广告位名称:" + maxPlatform.posName);
            } else {
                Logger.log("which platform","层级:" + maxPlatform.hierarchy + "," +
                        "名字:" + maxPlatform.name + "," +
                        "展示次数:" + maxPlatform.adShowCount + "," +
                        "广告ID:" + maxPlatform.posId + "," +
                        "广告位名称:" + maxPlatform.posName);
            }
            // The chosen platform's lastTime is cleared too. The show callbacks set it again on
            // show for banner, splash and feed, and on close for reward video and interstitial.
            maxPlatform.lastTime = 0;
            return maxPlatform;
        }
        return null;
    }

    /**
     * 获取相交数据
     *
     * @param p1 平台数据1
     * @param p2 平台数据2
     * @return
     */
    private AdSdk.AdVendor[] intersect(AdSdk.AdVendor[] p1, AdSdk.AdVendor[] p2) {
        // Returns the vendors of p2 that also appear in p1, in p2's order; duplicates in p1 are
        // dropped first, but duplicates in p2 are kept. Example: p1 {csj, gdt, csj} and p2 {gdt,
        // mtg, gdt} give {gdt, gdt}, and an empty array on either side gives an empty result.
        List<AdSdk.AdVendor> distinctP1 = new LinkedList<>();
        List<AdSdk.AdVendor> common = new LinkedList<>();
        // 数据处理1 去除重复元素
        for (AdSdk.AdVendor item : p1) {
            if (!distinctP1.contains(item)) {
                distinctP1.add(item);
            }
        }
        // 数据处理2 相交
        for (AdSdk.AdVendor item : p2) {
            if (distinctP1.contains(item)) {
                common.add(item);
            }
        }
        return common.toArray(new AdSdk.AdVendor[common.size()]);
    }

    /**
     * 获取缓存中的广告数量
     *
     * @param platform 平台
     * @param posType  广告位类型
     * @return 数量
     */
    public int getCachedCount(Platform platform, AdSdk.AdType posType) {
        // Asks the provider matching platform.type how many ads it holds for that posId and type.
        // A null provider, or a type that matches none of the six networks, gives 0, which
        // getPlatform treats as nothing cached.
        if (platform.type == AdSdk.AdVendor.csj.getValue()) {
            if (csjProvider != null) {
                return csjProvider.getCachedAdCount(platform.posId, posType);
            }
        }

        if (platform.type == AdSdk.AdVendor.gdt.getValue()) {
            if (gdtProvider != null) {
                return gdtProvider.getCachedAdCount(platform.posId, posType);
            }
        }

        if (platform.type == AdSdk.AdVendor.mtg.getValue()) {
            if (mtgProvider != null) {
                return mtgProvider.getCachedAdCount(platform.posId, posType);
            }
        }

        if (platform.type == AdSdk.AdVendor.ks.getValue()) {
            if (ksProvider != null) {
                return ksProvider.getCachedAdCount(platform.posId, posType);
            }
        }

        if (platform.type == AdSdk.AdVendor.klein.getValue()) {
            if (kleinProvider != null) {
                return kleinProvider.getCachedAdCount(platform.posId, posType);
            }
        }

        if (platform.type == AdSdk.AdVendor.baidu.getValue()) {
            if (baiduProvider != null) {
                return baiduProvider.getCachedAdCount(platform.posId, posType);
            }
        }
        return 0;
    }


    /**
     * 获取对应广告位id
     *
     * @param type
     * @return
     */
    public long getPosId(AdSdk.AdType type) {
        // Returns the id of the first position whose posType equals the type's value, in server
        // list order; it returns 0 before init or when no position matches.
        if (game != null && game.posInfo != null && game.posInfo.size() > 0) {
            Game.PosInfo pos;
            for (int i = 0; i < game.posInfo.size(); i++) {
                pos = game.posInfo.get(i);
                if (pos.posType == type.getValue()) {
                    return pos.id;
                }
            }
        }
        return 0;
    }

    /**
     * 请求banner广告
     *
     * @param posId 广告位id
     */
    public void requestBanner(final long posId) {
        // Only one request per position id runs at a time: while its timeout task is registered,
        // further calls return at once. The entry is removed on show, on timeout or by hideBanner.
        if (timeoutTasks.containsKey(posId)) {
            return;
        }

        bannerActive = true;
        new EventTracker.EventBuilder("ad_request_all").put("AdType", "banner").build().send();

        final long time = SystemClock.uptimeMillis();
        // On timeout the entry is removed so a later request can start; banners take no audio
        // focus and post no failure event.
        final AdTimeoutTask task = new AdTimeoutTask(getAdTypeName(AdSdk.AdType.banner.getValue())) {
            @Override
            public void onTimeout() {
                super.onTimeout();

                timeoutTasks.remove(posId);
            }

            @Override
            protected boolean needsAudioFocus() {
                return false;
            }
        };
        //10秒超时
        timeoutTasks.put(posId, task);
        handler.postDelayed(task, LONG_TIMEOUT_MS);

        // The timeout is posted before the first attempt, so it counts from the request even when
        // selection has to wait on the queue.
        tryLoadBanner(posId, time, task);
    }

    /**
     * Also re-entered from showBanner's failure callback with the same task, so the timeout check
     * stops retries once the request has timed out.
     */
    private void tryLoadBanner(final long posId, final long time, final AdTimeoutTask task) {
        if (task.timedOut) {
            return;
        }
        //1.根据优先级获取可用平台
        final Platform platform = getPlatform(posId, AdSdk.AdType.banner.getValue(), time);

        // 可用平台没有，则加入到服务端平台列表，等待回调
        if (platform == null) {
            // A position without a prebuilt queue gets a temporary one that is not stored in
            // platformQueues.
            PlatformQueue queue;
            if (platformQueues != null) {
                if (platformQueues.containsKey(posId)) {
                    queue = platformQueues.get(posId);
                } else {
                    queue = new PlatformQueue(AdSdk.AdType.banner, null);
                }
            } else {
                queue = new PlatformQueue(AdSdk.AdType.banner, null);
            }

            // The show is posted to the main handler rather than run inside the queue callback.
            // The timeout and bannerActive are checked first, so a banner hidden in the meantime
            // is not shown.
            queue.waitForPlatform(new PlatformQueue.QueueCallback() {
                @Override
                public void onPlatformReady(final Platform platform) {
                    if (task.timedOut || !bannerActive) {
                        return;
                    }
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showBanner(platform, task, time, posId);
                        }
                    });
                }
            });
        } else {
            showBanner(platform, task, time, posId);
        }
    }

    /**
     * currentBanner is recorded before the timeout check, so hideBanner can still close this
     * platform even when display is skipped.
     */
    private void showBanner(final Platform platform, final AdTimeoutTask task, final long time, final long posId) {
        //2.封装成回调对象
        currentBanner = platform;
        AdShowCallback callback = new AdShowCallback(getAdTypeName(AdSdk.AdType.banner.getValue()), time) {
            @Override
            public void onAdShow(String adType, String adId) {
                super.onAdShow(adType, adId);
                // A show resets failCount, so a banner platform that failed before qualifies
                // again. It also sets lastTime for the repelling window and for hideBanner's
                // shown-time total.
                platform.adShowCount++;
                platform.lastTime = SystemClock.uptimeMillis();
                platform.failCount = 0;

                // 移除超时任务
                handler.removeCallbacks(task);
                timeoutTasks.remove(posId);
            }

            @Override
            public void onAdFail(String adType, String adId) {
                // lastShowFail makes the next selection skip this platform once, and failCount
                // reaching 3 excludes it from banner selection. Only mtg and gdt failures trigger
                // a new selection, with a fresh start time but the same timeout task.
                platform.lastShowFail = true;
                platform.failCount++;
                // MTG和GDT失败时重新选择平台
                if (platform.type == AdSdk.AdVendor.mtg.getValue()
                        || platform.type == AdSdk.AdVendor.gdt.getValue()) {
                    tryLoadBanner(posId, SystemClock.uptimeMillis(), task);
                }
            }

            @Override
            public void onAdClose(String adType, String adId) {

            }
        };

        //banner销毁
        if (csjProvider != null) {
            // Banners from csj, gdt and mtg are destroyed before the new one, even when the
            // timeout has already fired and nothing new is shown.
            csjProvider.destroyBanner();
        }
        if (gdtProvider != null) {
            gdtProvider.destroyBanner();
        }
        if (mtgProvider != null) {
            mtgProvider.destroyBanner();
        }

        if (task.timedOut) {
            return;
        }

        // onStart runs before the provider call; a platform whose type is not csj, gdt or mtg, or
        // whose provider is null, gets onStart but no display.
        callback.onStart();
        if (platform.type == AdSdk.AdVendor.csj.getValue()) {
            if (csjProvider != null) {
                csjProvider.displayBanner(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.gdt.getValue()) {
            if (gdtProvider != null) {
                gdtProvider.displayBanner(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.mtg.getValue()) {
            if (mtgProvider != null) {
                mtgProvider.displayBanner(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }
    }

    /**
     * 请求开屏广告
     *
     * @param posId 广告位id
     */
    public void requestSplash(final long posId) {
        // Same one-request-per-position rule as banners, with the 10-second timeout that also
        // posts SPLASH_FAILED.
        if (timeoutTasks.containsKey(posId)) {
            return;
        }

        new EventTracker.EventBuilder("ad_request_all").put("AdType", "开屏").build().send();

        final long time = SystemClock.uptimeMillis();
        final AdTimeoutTask task = new AdTimeoutTask(getAdTypeName(AdSdk.AdType.splash.getValue())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                timeoutTasks.remove(posId);
                Utils.postEvent(AdEventType.SPLASH_FAILED);
            }

            @Override
            protected boolean needsAudioFocus() {
                return false;
            }
        };

        //请求超时，埋点
        timeoutTasks.put(posId, task);
        handler.postDelayed(task, LONG_TIMEOUT_MS);
        trySplash(posId, time, task);
    }

    /**
     * 选择开屏平台并展示
     *
     * @param posId 广告位id
     * @param time  请求开始时间
     * @param task  超时任务
     */
    private void trySplash(final long posId, final long time, final AdTimeoutTask task) {
        // Re-entered from showSplash's failure callback. Once the request has timed out, it
        // records ad_fail with a placement suffix that is always 1 on this path, and stops.
        if (task.timedOut) {
            new EventTracker.EventBuilder("ad_fail").put("Placement",
                    getAdTypeName(AdSdk.AdType.splash.getValue()) + "_" + (task.timedOut ? 1 : 0)).build().send();
            return;
        }
        //1.根据优先级获取可用平台
        final Platform platform = getPlatform(posId, AdSdk.AdType.splash.getValue(), time);

        // 可用平台没有，则加入到服务端平台列表，等待回调
        if (platform == null) {
            // Queue handling mirrors tryLoadBanner, except that only the timeout is checked before
            // posting the show.
            PlatformQueue queue;
            if (platformQueues != null) {
                if (platformQueues.containsKey(posId)) {
                    queue = platformQueues.get(posId);
                } else {
                    queue = new PlatformQueue(AdSdk.AdType.splash, null);
                }
            } else {
                queue = new PlatformQueue(AdSdk.AdType.splash, null);
            }

            queue.waitForPlatform(new PlatformQueue.QueueCallback() {
                @Override
                public void onPlatformReady(final Platform platform) {
                    if (task.timedOut) {
                        return;
                    }
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showSplash(platform, task, time, posId);
                        }
                    });
                }
            });
        } else {
            showSplash(platform, task, time, posId);
        }
    }

    private void showSplash(final Platform platform, final AdTimeoutTask task, final long time, final long posId) {
        //2.封装成回调对象
        final AdShowCallback callback = new AdShowCallback(getAdTypeName(AdSdk.AdType.splash.getValue()), time) {
            @Override
            public void onAdShow(String adType, String adId) {
                super.onAdShow(adType, adId);

                // 移除超时任务
                handler.removeCallbacks(task);

                // Removing the entry lets the next splash request for this position start;
                // adShowCount and lastTime feed the limit and repelling checks in getPlatform.
                timeoutTasks.remove(posId);
                platform.adShowCount++;
                platform.lastTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onAdFail(String adType, String adId) {
                super.onAdFail(adType, adId);
                // Retries count on the position's failCount, which requestSplash does not reset.
                // Failures 1 to 4 each retry, and at 5 SPLASH_FAILED is posted instead. A
                // defaultStrategy platform fails at once without retry, and a position missing
                // from posInfoById neither retries nor posts an event.
                platform.lastShowFail = true;
                if (!platform.defaultStrategy) {
                    if (posInfoById != null && posInfoById.containsKey(posId)) {
                        posInfoById.get(posId).failCount++;
                        if (posInfoById.get(posId).failCount < 5) {
                            trySplash(posId, SystemClock.uptimeMillis(), task);
                        } else {
                            Utils.postEvent(AdEventType.SPLASH_FAILED);
                            new EventTracker.EventBuilder("ad_fail").put("Placement",
                                    getAdTypeName(AdSdk.AdType.splash.getValue()) + "_" + (task.timedOut ? 1 : 0)).build().send();
                        }
                    }
                } else {
                    Utils.postEvent(AdEventType.SPLASH_FAILED);
                    new EventTracker.EventBuilder("ad_fail").put("Placement",
                            getAdTypeName(AdSdk.AdType.splash.getValue()) + "_" + (task.timedOut ? 1 : 0)).build()
                            .send();
                }
            }

            @Override
            public void onAdClose(String adType, String adId) {

            }
        };
        // With no cached ad for this platform, the ad is loaded first and shown from the load
        // callback; otherwise it is shown at once.
        if (getCachedCount(platform, AdSdk.AdType.splash) <= 0) {
            // 加载广告
            AdLoadCallback loadCallback = new AdLoadCallback() {

                @Override
                public void onLoadComplete(Platform platform, boolean isLoadfailed) {
                    // The load's platform argument shadows the outer one, and the splash is shown
                    // with it unless the timeout has fired; isLoadfailed is not consulted here.
                    if (task.timedOut) {
                        return;
                    }
                    showPlatform(callback, platform);
                }

                @Override
                public void onLoadStart() {

                }

                @Override
                public void onLoadSuccess(Platform platform) {

                }
            };

            // For splash, loadAd reaches only csj, gdt and mtg; for any other type the load
            // callback is not called from there, and only the timeout ends the request.
            loadAd(platform.type, AdSdk.AdType.splash, platform, loadCallback, platform.basePrice);
        } else {
            showPlatform(callback, platform);
        }
    }

    /**
     * Calls onStart, then dispatches the splash display by platform type to csj, gdt or mtg; other
     * types get onStart only.
     */
    private void showPlatform(AdShowCallback callback, Platform platform) {
        callback.onStart();
        if (platform.type == AdSdk.AdVendor.csj.getValue()) {
            if (csjProvider != null) {
                csjProvider.displaySplash(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.gdt.getValue()) {
            if (gdtProvider != null) {
                gdtProvider.displaySplash(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.mtg.getValue()) {
            if (mtgProvider != null) {
                mtgProvider.displaySplash(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }
    }

    /**
     * 请求激励视频广告
     *
     * @param posId 广告位id
     */
    public void requestRewardVideo(final long posId) {
        // noAd is checked before the duplicate-request guard, so it returns early even while a
        // request is pending.
        if (noAd) {
            Toast.makeText(Utils.getContext(), "当前无广告", Toast.LENGTH_SHORT).show();
            return;
        }

        if (timeoutTasks.containsKey(posId)) {
            return;
        }

        // 获取焦点
        AudioFocusManager.getInstance().requestFocus(false);

        // Audio focus is taken before the timeout is registered; the timeout, a show and both
        // final-failure paths in showRewardVideo release it again.
        new EventTracker.EventBuilder("ad_request_all").put("AdType", "激励视频").build().send();

        final long time = SystemClock.uptimeMillis();
        final AdTimeoutTask task = new AdTimeoutTask(getAdTypeName(AdSdk.AdType.rewardVideo.getValue())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                timeoutTasks.remove(posId);

                // 释放焦点
                AudioFocusManager.getInstance().abandonFocus();
                Utils.postEvent(AdEventType.REWARD_VIDEO_FAILED);
            }
        };
        //4秒超时
        timeoutTasks.put(posId, task);
        handler.postDelayed(task, SHORT_TIMEOUT_MS);

        if (posInfoById != null && posInfoById.containsKey(posId)) {
            // failCount is zeroed per request, so each reward request gets up to five display
            // attempts: failures 1 to 4 retry, and the fifth gives up.
            posInfoById.get(posId).failCount = 0;
        }
        tryRewardVideo(posId, time, task);

    }

    private void tryRewardVideo(final long posId, final long time, final AdTimeoutTask task) {
        // Re-entered from showRewardVideo's failure path with a new start time but the same task,
        // so the four-second limit still runs from the original request.
        if (task.timedOut) {
            new EventTracker.EventBuilder("ad_fail").put("Placement",
                    getAdTypeName(AdSdk.AdType.rewardVideo.getValue()) + "_" + (task.timedOut ? 1 : 0)).build()
                    .send();
            return;
        }
        //1.根据优先级获取可用平台
        final Platform platform = getPlatform(posId, AdSdk.AdType.rewardVideo.getValue(), time);

        // 可用平台没有，则加入到服务端平台列表，等待回调
        if (platform == null) {
            PlatformQueue queue;
            if (platformQueues != null) {
                if (platformQueues.containsKey(posId)) {
                    queue = platformQueues.get(posId);
                } else {
                    queue = new PlatformQueue(AdSdk.AdType.rewardVideo, null);
                }
            } else {
                queue = new PlatformQueue(AdSdk.AdType.rewardVideo, null);
            }

            queue.waitForPlatform(new PlatformQueue.QueueCallback() {
                @Override
                public void onPlatformReady(final Platform platform) {
                    // Unlike banner and splash, this queue callback does not check the timeout;
                    // showRewardVideo does that before displaying.
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showRewardVideo(platform, task, time, posId);
                        }
                    });
                }
            });
        } else {
            showRewardVideo(platform, task, time, posId);
        }
    }

    /**
     * Builds the display callback and hands it to the provider matching platform.type; the request
     * stays registered until the callback reports a show or a final failure, or the timeout fires.
     */
    private void showRewardVideo(final Platform platform, final AdTimeoutTask task, final long time, final long posId) {
        //2.封装成回调对象
        AdShowCallback callback = new AdShowCallback(getAdTypeName(AdSdk.AdType.rewardVideo.getValue()), time) {

            @Override
            public void onAdFail(String adType, String adId) {
                // lastShowFail set here makes the retry's getPlatform skip this platform for one
                // selection, so another candidate is tried.
                super.onAdFail(adType, adId);
                task.setShowing(false);
                platform.lastShowFail = true;
                if (!platform.defaultStrategy) {
                    if (posInfoById != null && posInfoById.containsKey(posId)) {
                        posInfoById.get(posId).failCount++;
                        if (posInfoById.get(posId).failCount < 5) {
                            tryRewardVideo(posId, SystemClock.uptimeMillis(), task);
                        } else {
                            // After the fifth failure the request is ended like a timeout: the
                            // timeout is cancelled, the entry removed, focus released and
                            // REWARD_VIDEO_FAILED posted.
                            handler.removeCallbacks(task);
                            timeoutTasks.remove(posId);
                            // 释放焦点
                            AudioFocusManager.getInstance().abandonFocus();
                            Utils.postEvent(AdEventType.REWARD_VIDEO_FAILED);
                            new EventTracker.EventBuilder("ad_fail").put("Placement",
                                    getAdTypeName(AdSdk.AdType.rewardVideo.getValue()) + "_" + (task.timedOut ? 1 : 0)).build()
                                    .send();
                        }
                    }
                } else {
                    // A defaultStrategy platform is not retried; the request ends on its first
                    // failure.
                    handler.removeCallbacks(task);
                    timeoutTasks.remove(posId);
                    // 释放焦点
                    AudioFocusManager.getInstance().abandonFocus();
                    Utils.postEvent(AdEventType.REWARD_VIDEO_FAILED);
                    new EventTracker.EventBuilder("ad_fail").put("Placement",
                            getAdTypeName(AdSdk.AdType.rewardVideo.getValue()) + "_" + (task.timedOut ? 1 : 0)).build()
                            .send();
                }
            }

            @Override
            public void onRefresh() {
                // Refreshes the position's queue whenever the provider calls onRefresh,
                // independent of a show.
                if (platformQueues.containsKey(posId) && platformQueues.get(posId) != null) {
                    platformQueues.get(posId).refresh();
                }
            }

            @Override
            public void onAdShow(String adType, String adId) {
                super.onAdShow(adType, adId);
                // Clearing the flag, releasing focus and cancelling the timeout once the video
                // shows keeps the timeout from later posting REWARD_VIDEO_FAILED.
                task.setShowing(false);

                // 释放焦点
                AudioFocusManager.getInstance().abandonFocus();

                // 移除超时任务
                handler.removeCallbacks(task);
                timeoutTasks.remove(posId);
                platform.adShowCount++;

                if (platformQueues.containsKey(posId) && platformQueues.get(posId) != null) {
                    platformQueues.get(posId).refresh();
                }
            }

            @Override
            public void onAdClose(String adType, String adId) {
                // lastTime is set on close rather than on show, so the repelling window in
                // getPlatform counts from when the video is dismissed.
                platform.lastTime = SystemClock.uptimeMillis();
            }
        };

        if (task.timedOut) {
            return;
        }
        // The showing flag is set only after the timeout check and before onStart;
        // showInterstitial sets it after onStart.
        task.setShowing(true);
        callback.onStart();

        //根据指定的平台标识，进行广告播放功能

        if (platform.type == AdSdk.AdVendor.csj.getValue()) {
            // Dispatch covers all six networks; for an unknown type or a null provider nothing is
            // displayed and the request is left to the timeout.
            if (csjProvider != null) {
                csjProvider.displayRewardVideo(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.gdt.getValue()) {
            if (gdtProvider != null) {
                gdtProvider.displayRewardVideo(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.mtg.getValue()) {
            if (mtgProvider != null) {
                mtgProvider.displayRewardVideo(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.ks.getValue()) {
            if (ksProvider != null) {
                ksProvider.displayRewardVideo(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.klein.getValue()) {
            if (kleinProvider != null) {
                kleinProvider.displayRewardVideo(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.baidu.getValue()) {
            if (baiduProvider != null) {
                baiduProvider.displayRewardVideo(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }
    }

    /**
     * 请求插屏广告
     *
     * @param posId 广告位id
     */
    public void requestInterstitial(final long posId) {
        // Same flow as requestRewardVideo with the same four-second timeout, but with no noAd
        // check; the timeout posts INTERSTITIAL_FAILED.
        if (timeoutTasks.containsKey(posId)) {
            return;
        }
        // 获取焦点
        AudioFocusManager.getInstance().requestFocus(false);

        new EventTracker.EventBuilder("ad_request_all").put("AdType", "全屏视频").build().send();

        final long time = SystemClock.uptimeMillis();
        final AdTimeoutTask task = new AdTimeoutTask(getAdTypeName(AdSdk.AdType.interstitial.getValue())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                timeoutTasks.remove(posId);

                // 释放焦点
                AudioFocusManager.getInstance().abandonFocus();
                Utils.postEvent(AdEventType.INTERSTITIAL_FAILED);

            }
        };
        //4秒超时
        timeoutTasks.put(posId, task);
        handler.postDelayed(task, SHORT_TIMEOUT_MS);

        // Zeroed per request, so each interstitial request gets up to five display attempts.
        if (posInfoById != null && posInfoById.containsKey(posId)) {
            posInfoById.get(posId).failCount = 0;
        }

        tryInterstitial(posId, time, task);
    }

    /**
     * Like tryRewardVideo: retries share the original timeout task, and the queue callback leaves
     * the timeout check to showInterstitial.
     */
    private void tryInterstitial(final long posId, final long time, final AdTimeoutTask task) {
        if (task.timedOut) {
            new EventTracker.EventBuilder("ad_fail").put("Placement",
                    getAdTypeName(AdSdk.AdType.interstitial.getValue()) + "_" + (task.timedOut ? 1 : 0)).build()
                    .send();
            return;
        }
        //1.根据优先级获取可用平台
        final Platform platform = getPlatform(posId, AdSdk.AdType.interstitial.getValue(), time);

        // 可用平台没有，则加入到服务端平台列表，等待回调
        if (platform == null) {
            PlatformQueue queue;
            if (platformQueues != null) {
                if (platformQueues.containsKey(posId)) {
                    queue = platformQueues.get(posId);
                } else {
                    queue = new PlatformQueue(AdSdk.AdType.interstitial, null);
                }
            } else {
                queue = new PlatformQueue(AdSdk.AdType.interstitial, null);
            }

            queue.waitForPlatform(new PlatformQueue.QueueCallback() {
                @Override
                public void onPlatformReady(final Platform platform) {
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial(platform, task, time, posId);
                        }
                    });
                }
            });
        } else {
            showInterstitial(platform, task, time, posId);
        }
    }

    private void showInterstitial(final Platform platform, final AdTimeoutTask task, final long time, final long posId) {
        //2.封装成回调对象
        AdShowCallback callback = new AdShowCallback(getAdTypeName(AdSdk.AdType.interstitial.getValue()), time) {
            @Override
            public void onAdFail(String adType, String adId) {
                super.onAdFail(adType, adId);
                // Retry rules match reward video: lastShowFail sends the retry to another
                // platform, failures 1 to 4 retry, and the fifth, or any failure of a
                // defaultStrategy platform, releases focus and posts INTERSTITIAL_FAILED.
                task.setShowing(false);
                platform.lastShowFail = true;
                if (!platform.defaultStrategy) {
                    if (posInfoById != null && posInfoById.containsKey(posId)) {
                        posInfoById.get(posId).failCount++;
                        if (posInfoById.get(posId).failCount < 5) {
                            tryInterstitial(posId, SystemClock.uptimeMillis(), task);
                        } else {
                            // 释放焦点
                            AudioFocusManager.getInstance().abandonFocus();
                            Utils.postEvent(AdEventType.INTERSTITIAL_FAILED);
                            new EventTracker.EventBuilder("ad_fail").put("Placement",
                                    getAdTypeName(AdSdk.AdType.interstitial.getValue()) + "_" + (task.timedOut ? 1 : 0)).build()
                                    .send();
                        }
                    }
                } else {
                    // 释放焦点
                    AudioFocusManager.getInstance().abandonFocus();
                    Utils.postEvent(AdEventType.INTERSTITIAL_FAILED);
                    new EventTracker.EventBuilder("ad_fail").put("Placement",
                            getAdTypeName(AdSdk.AdType.interstitial.getValue()) + "_" + (task.timedOut ? 1 : 0)).build()
                            .send();
                }
            }

            @Override
            public void onRefresh() {
                if (platformQueues.containsKey(posId) && platformQueues.get(posId) != null) {
                    platformQueues.get(posId).refresh();
                }
            }

            @Override
            public void onAdShow(String adType, String adId) {
                super.onAdShow(adType, adId);
                // On show, the flag, focus and timeout are cleared and the queue refreshed, as for
                // reward video.
                task.setShowing(false);

                // 释放焦点
                AudioFocusManager.getInstance().abandonFocus();

                // 移除超时任务
                handler.removeCallbacks(task);
                timeoutTasks.remove(posId);
                platform.adShowCount++;

                if (platformQueues.containsKey(posId) && platformQueues.get(posId) != null) {
                    platformQueues.get(posId).refresh();
                }
            }

            @Override
            public void onAdClose(String adType, String adId) {
                // As for reward video, the repelling window starts when the interstitial closes.
                platform.lastTime = SystemClock.uptimeMillis();
            }
        };

        if (task.timedOut) {
            return;
        }
        // onStart runs before setShowing(true) here; the six-network dispatch below matches
        // showRewardVideo.
        callback.onStart();
        task.setShowing(true);
        // 平台播放
        if (platform.type == AdSdk.AdVendor.csj.getValue()) {
            if (csjProvider != null) {
                csjProvider.displayInterstitial(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.gdt.getValue()) {
            if (gdtProvider != null) {
                gdtProvider.displayInterstitial(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.mtg.getValue()) {
            if (mtgProvider != null) {
                mtgProvider.displayInterstitial(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.ks.getValue()) {
            if (ksProvider != null) {
                ksProvider.displayInterstitial(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.klein.getValue()) {
            if (kleinProvider != null) {
                kleinProvider.displayInterstitial(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.baidu.getValue()) {
            if (baiduProvider != null) {
                baiduProvider.displayInterstitial(callback, platform.posId, platform.posName);
            } else {
                return;
            }
        }
    }

    /**
     * 显示广告信息流广告
     *
     * @param posId 广告位id
     */
    public void requestFeed(final long posId) {
        // Zero width and height are passed through to the provider's displayFeed unchanged.
        // The providers take the two values as the feed's position, and zero as bottom-centred.
        requestFeedWithSize(posId, 0, 0);
    }

    /**
     * 显示广告信息流广告
     *
     * @param posId 广告位id
     */
    public void requestFeedWithSize(final long posId, final int width, final int height) {
        // One request per position at a time, with the short timeout, no audio focus, and
        // FEED_FAILED posted on timeout.
        if (timeoutTasks.containsKey(posId)) {
            return;
        }
        new EventTracker.EventBuilder("ad_request_all").put("AdType", "信息流").build().send();

        final long time = SystemClock.uptimeMillis();
        final AdTimeoutTask task = new AdTimeoutTask(getAdTypeName(AdSdk.AdType.feed.getValue())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                timeoutTasks.remove(posId);
                Utils.postEvent(AdEventType.FEED_FAILED);

            }

            @Override
            protected boolean needsAudioFocus() {
                return false;
            }
        };
        timeoutTasks.put(posId, task);
        handler.postDelayed(task, SHORT_TIMEOUT_MS);

        tryFeed(posId, width, height, time, task);
    }

    /**
     * Unlike the other try methods, this has no timeout check on entry and no failure path
     * re-enters it; showFeed checks the timeout before displaying. width and height travel
     * unchanged to the provider's displayFeed.
     */
    private void tryFeed(final long posId, final int width, final int height,
                         final long time, final AdTimeoutTask task) {
        //1.根据优先级获取可用平台
        final Platform platform = getPlatform(posId, AdSdk.AdType.feed.getValue(), time);

        // 可用平台没有，则加入到服务端平台列表，等待回调
        if (platform == null) {
            PlatformQueue queue;
            if (platformQueues != null) {
                if (platformQueues.containsKey(posId)) {
                    queue = platformQueues.get(posId);
                } else {
                    queue = new PlatformQueue(AdSdk.AdType.feed, null);
                }
            } else {
                queue = new PlatformQueue(AdSdk.AdType.feed, null);
            }

            queue.waitForPlatform(new PlatformQueue.QueueCallback() {
                @Override
                public void onPlatformReady(final Platform platform) {
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showFeed(platform, width, height, task, time, posId);
                        }
                    });
                }
            });
        } else {
            showFeed(platform, width, height, task, time, posId);
        }
    }

    /**
     * currentFeed is set before the timeout check so hideFeed can still close it. Existing csj and
     * gdt feeds are destroyed before any new display, and only csj and gdt platforms are
     * displayed.
     */
    private void showFeed(final Platform platform, final int width, final int height,
                          final AdTimeoutTask task, final long time, final long posId) {
        //2.封装成回调对象
        currentFeed = platform;
        AdShowCallback callback = new AdShowCallback(getAdTypeName(AdSdk.AdType.feed.getValue()), time) {
            @Override
            public void onAdFail(String adType, String adId) {
                // A failed feed only sets lastShowFail, so the next feed request skips this
                // platform once; no retry or failure event follows here.
                platform.lastShowFail = true;
            }

            @Override
            public void onAdShow(String adType, String adId) {
                super.onAdShow(adType, adId);

                // 移除超时任务
                handler.removeCallbacks(task);
                timeoutTasks.remove(posId);

                // adShowCount and lastTime feed the limit and repelling checks, and lastTime also
                // starts hideFeed's shown-time total.
                platform.adShowCount++;
                platform.lastTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onAdClose(String adType, String adId) {

            }
        };

        //feed销毁
        if (csjProvider != null) {
            csjProvider.destroyFeed();
        }
        if (gdtProvider != null) {
            gdtProvider.destroyFeed();
        }

        if (task.timedOut) {
            return;
        }
        callback.onStart();
        // 平台播放
        if (platform.type == AdSdk.AdVendor.csj.getValue()) {
            if (csjProvider != null) {
                csjProvider.displayFeed(callback, platform.posId, width, height, platform.posName);
            } else {
                return;
            }
        }

        if (platform.type == AdSdk.AdVendor.gdt.getValue()) {
            if (gdtProvider != null) {
                gdtProvider.displayFeed(callback, platform.posId, width, height, platform.posName);
            } else {
                return;
            }
        }
    }

    /**
     * 隐藏banner
     *
     * @param posId
     */
    public void hideBanner(long posId) {
        // bannerActive is cleared first so that a queued banner becoming ready after this call is
        // not shown.
        bannerActive = false;
        if (currentBanner != null) {
            boolean isShowEnd = true;
            // Shown time is totalled only for a platform without defaultStrategy whose lastTime
            // was set by a show. Example: with impression_time_limit 30, shown 12 s then 20 s, the
            // first hide gives 12 < 30, so isShowEnd is false. The second hide gives a total of 32
            // s, and since 32 >= 30 the total is reset and the queue refreshed.
            if (!currentBanner.defaultStrategy && currentBanner.lastTime > 0) {
                long countTime = SystemClock.uptimeMillis() - currentBanner.lastTime;
                new EventTracker.EventBuilder("ad_banner_show").put("ID",
                        currentBanner.posName).setValue(countTime).build().send();
                // 计算累计展示时长
                currentBanner.countAdShowTime += (countTime > 0 ? countTime : 0);
                // 累计展示时长未达到展示时长限制
                if ((currentBanner.countAdShowTime / 1000) < currentBanner.impression_time_limit) {
                    isShowEnd = false;
                }
            }

            // isShowEnd is handed to the closeBanner of the provider matching the current banner's
            // type.
            if (currentBanner.type == AdSdk.AdVendor.csj.getValue()) {
                csjProvider.closeBanner(currentBanner.posId, currentBanner.posName, isShowEnd);
            } else if (currentBanner.type == AdSdk.AdVendor.gdt.getValue()) {
                gdtProvider.closeBanner(currentBanner.posId, currentBanner.posName, isShowEnd);
            } else if (currentBanner.type == AdSdk.AdVendor.mtg.getValue()) {
                mtgProvider.closeBanner(currentBanner.posId, currentBanner.posName, isShowEnd);
            }

            // The accumulated time is reset and the queue refreshed only when the limit is
            // reached; otherwise the total carries into the next showing of the same platform
            // object.
            if (isShowEnd) {
                stateListener.resetShowTime(false);
            }

            if (isShowEnd && platformQueues.containsKey(posId) && platformQueues.get(posId) != null) {
                platformQueues.get(posId).refresh();
            }

            currentBanner = null;
        }

        // Cancelling any pending banner request for this position lets a new requestBanner be
        // accepted.
        if (timeoutTasks.containsKey(posId)) {
            AdTimeoutTask task = timeoutTasks.get(posId);

            if (handler != null) {
                handler.removeCallbacks(task);

            }
            timeoutTasks.remove(posId);
        }
    }

    /**
     * 隐藏信息流
     *
     * @param posId
     */
    public void hideFeed(long posId) {
        // Mirrors hideBanner for the feed and sends the same ad_banner_show event name. Here the
        // shown time is reset before the provider's closeFeed is called, and bannerActive is not
        // involved.
        if (currentFeed != null) {
            boolean isShowEnd = true;
            if (!currentFeed.defaultStrategy && currentFeed.lastTime > 0) {
                long countTime = SystemClock.uptimeMillis() - currentFeed.lastTime;
                new EventTracker.EventBuilder("ad_banner_show").put("ID",
                        currentFeed.posName).setValue(countTime).build().send();
                // 计算累计展示时长
                currentFeed.countAdShowTime += (countTime > 0 ? countTime : 0);
                // 累计展示时长未达到展示时长限制
                if ((currentFeed.countAdShowTime / 1000) < currentFeed.impression_time_limit) {
                    isShowEnd = false;
                }
            }

            if (isShowEnd) {
                stateListener.resetShowTime(true);
            }

            if (currentFeed.type == AdSdk.AdVendor.csj.getValue()) {
                if (csjProvider != null) {
                    csjProvider.closeFeed(currentFeed.posId, currentFeed.posName, isShowEnd);
                }
            } else if (currentFeed.type == AdSdk.AdVendor.gdt.getValue()) {
                if (gdtProvider != null) {
                    gdtProvider.closeFeed(currentFeed.posId, currentFeed.posName, isShowEnd);
                }
            }
            if (isShowEnd && platformQueues.containsKey(posId) && platformQueues.get(posId) != null) {
                platformQueues.get(posId).refresh();
            }

            currentFeed = null;
        }

        // Cancels a pending feed request for this position so a new one is accepted.
        if (timeoutTasks.containsKey(posId)) {
            AdTimeoutTask task = timeoutTasks.get(posId);

            if (handler != null) {
                handler.removeCallbacks(task);

            }
            timeoutTasks.remove(posId);
        }

    }


    /**
     * The instance is created when getInstance first touches this class; its name also labels the
     * timeout HandlerThread started in setup.
     */
    private static final class SingletonHolder {
        private static final AdManager instance = new AdManager();
    }

    /**
     * Plain Handler bound to the looper passed in; setup gives it the background HandlerThread's
     * looper.
     */
    class AdHandler extends Handler {
        public AdHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * 获取对应的广告位类型名称
     *
     * @param type
     * @return
     */
    public String getAdTypeName(int type) {
        // Maps type codes 1 to 5 to the labels used in events and logs; any other code gives an
        // empty string. Example: an unknown type with 3 cached ads produces the ad_cache_number
        // placement "_3".
        String typeName = "";
        switch (type) {
            case 1:
                typeName = "激励视频";
                break;
            case 2:
                typeName = "全屏视频";
                break;
            case 3:
                typeName = "开屏";
                break;
            case 4:
                typeName = "Banner";
                break;
            case 5:
                typeName = "信息流";
                break;
            default:
                break;
        }
        return typeName;
    }
}
