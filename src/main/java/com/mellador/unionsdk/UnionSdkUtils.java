/*
 * Parses a JSON ad configuration into a builder, sends ad requests to AdManager on the main
 * thread, and forwards statistics calls to StatSdk. init fills a UnionSdkBuilder from the parsed
 * Config, and build() runs the public constructor, which stores the builder and a main-looper
 * Handler in static fields; the singleton from getInstance() reads them back through its getters.
 * Every show/remove method posts a task to that Handler, and the task parses the position id as a
 * long before calling AdManager. init must therefore finish with a non-null context before the
 * show/remove methods or initAdv have anything to use.
 */
package com.mellador.unionsdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.mellador.stat.StatSdk;
import com.mellador.stat.core.StatAgent;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.ad.AdSdk;
import com.mellador.unionsdk.i.UnionAdCallback;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.utils.EventTracker;
import com.mellador.unionsdk.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;

public class UnionSdkUtils implements Serializable {

    private static final long serialVersionUID = -833108243763737513L;

    /**
     * Set only by the public constructor, that is by UnionSdkBuilder.build(); initAdv reads it
     * through getBuilder().
     */
    private static UnionSdkBuilder builder;

    /**
     * Handler bound to the context's main looper. It keeps its previous value (null at first) when
     * the builder had no context, and every show/remove method posts through it.
     */
    private static Handler mainHandler;

    /**
     * Result of the latest successful Gson parse in init. It is null when the JSON was null or
     * empty, and it is left unchanged when parsing throws.
     */
    private static Config config;

    /**
     * Used only by InstanceHolder to create the shared instance; it leaves the static fields
     * untouched.
     */
    private UnionSdkUtils(){

    }

    /**
     * Lazy holder: the instance is created the first time this runs, and JVM class initialization
     * makes that creation happen once, even across threads.
     */
    public static UnionSdkUtils getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Returns the static builder even though it is read through this, so every instance, including
     * the singleton, sees the one stored by the last build().
     */
    public UnionSdkBuilder getBuilder() {
        return this.builder;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Config getConfig(){
        return config;
    }

    /**
     * 广告SDK初始化
     */
    public static void init(String json)  {
        // Values are copied from Config to the builder only when present. An app id that is null
        // or empty, or an ad list that is null or empty, leaves the matching builder field null.
        // For example, gdt.banner = [] skips setGdtBanner, while a gdt.banner list with two
        // entries becomes a two-element PosInfo array.
        try{
            // Assigned before the null check, so a null result from empty JSON still replaces an
            // earlier config; a parse exception jumps to the catch and keeps the earlier one.
            config = new Gson().fromJson(json, Config.class);
            if (config != null){
                // This local variable shadows the static field; the static builder changes only
                // when build() at the end runs the constructor.
                UnionSdkBuilder builder = new UnionSdkBuilder()
                        .setUnionSdkAppId(config.unionSdkAppId)
                        .setContext(Utils.getContext());
                if (config.gdt != null){
                    if (!TextUtils.isEmpty(config.gdt.appId)){
                        builder.setGdtAppId(config.gdt.appId);
                    }
                    if (config.gdt.banner != null && config.gdt.banner.size() > 0){
                        builder.setGdtBanner(config.gdt.banner.toArray(new PosInfo[config.gdt.banner.size()]));
                    }
                    if (config.gdt.splash != null && config.gdt.splash.size() > 0){
                        builder.setGdtSplash(config.gdt.splash.toArray(new PosInfo[config.gdt.splash.size()]));
                    }
                    if (config.gdt.interstitial != null && config.gdt.interstitial.size() > 0){
                        builder.setGdtInterstitial(config.gdt.interstitial.toArray(new PosInfo[config.gdt.interstitial.size()]));
                    }
                    if (config.gdt.rewardVideo != null && config.gdt.rewardVideo.size() > 0){
                        builder.setGdtRewardVideo(config.gdt.rewardVideo.toArray(new PosInfo[config.gdt.rewardVideo.size()]));
                    }
                    if (config.gdt.feed != null && config.gdt.feed.size() > 0){
                        builder.setGdtFeed(config.gdt.feed.toArray(new PosInfo[config.gdt.feed.size()]));
                    }
                }
                if (config.csj != null){
                    // Both the app id and the app name must be non-empty for either of them to be
                    // stored.
                    if (!TextUtils.isEmpty(config.csj.appId) && !TextUtils.isEmpty(config.csj.appName)){
                        builder.setCsjAppId(config.csj.appId).setCsjAppName(config.csj.appName);
                    }
                    if (config.csj.banner != null && config.csj.banner.size() > 0){
                        builder.setCsjBanner(config.csj.banner.toArray(new PosInfo[config.csj.banner.size()]));
                    }
                    if (config.csj.interstitial != null && config.csj.interstitial.size() > 0){
                        builder.setCsjInterstitial(config.csj.interstitial.toArray(new PosInfo[config.csj.interstitial.size()]));
                    }
                    if (config.csj.rewardVideo != null && config.csj.rewardVideo.size() > 0){
                        builder.setCsjRewardVideo(config.csj.rewardVideo.toArray(new PosInfo[config.csj.rewardVideo.size()]));
                    }
                    if (config.csj.splash != null && config.csj.splash.size() > 0){
                        builder.setCsjSplash(config.csj.splash.toArray(new PosInfo[config.csj.splash.size()]));
                    }
                    if (config.csj.feed != null && config.csj.feed.size() > 0){
                        builder.setCsjFeed(config.csj.feed.toArray(new PosInfo[config.csj.feed.size()]));
                    }
                }
                if (config.mtg != null){
                    // The id and the key are stored together, and only when both are non-empty.
                    if (!TextUtils.isEmpty(config.mtg.appId) && !TextUtils.isEmpty(config.mtg.appKey)){
                        builder.setMtgAppCredentials(config.mtg.appId, config.mtg.appKey);
                    }
                    if (config.mtg.banner != null && config.mtg.banner.size() > 0){
                        builder.setMtgBanner(config.mtg.banner.toArray(new PosInfo[config.mtg.banner.size()]));
                    }
                    if (config.mtg.interstitial != null && config.mtg.interstitial.size() > 0){
                        builder.setMtgInterstitial(config.mtg.interstitial.toArray(new PosInfo[config.mtg.interstitial.size()]));
                    }
                    if (config.mtg.rewardVideo != null && config.mtg.rewardVideo.size() > 0){
                        builder.setMtgRewardVideo(config.mtg.rewardVideo.toArray(new PosInfo[config.mtg.rewardVideo.size()]));
                    }
                }
                if (config.ks != null){
                    if (!TextUtils.isEmpty(config.ks.appId)){
                        // Only the id is checked here; the name is stored as given, even when it
                        // is null or empty.
                        builder.setKsAppId(config.ks.appId)
                                .setKsAppName(config.ks.appName);
                    }
                    if (config.ks.rewardVideo != null && config.ks.rewardVideo.size() > 0){
                        builder.setKsRewardVideo(config.ks.rewardVideo.toArray(new PosInfo[config.ks.rewardVideo.size()]));
                    }
                    if (config.ks.interstitial != null && config.ks.interstitial.size() > 0){
                        builder.setKsInterstitial(config.ks.interstitial.toArray(new PosInfo[config.ks.interstitial.size()]));
                    }
                }
                if (config.klein != null){
                    if (!TextUtils.isEmpty(config.klein.appId)){
                        builder.setKleinAppId(config.klein.appId);
                    }
                    if (config.klein.rewardVideo != null && config.klein.rewardVideo.size() > 0){
                        builder.setKleinRewardVideo(config.klein.rewardVideo.toArray(new PosInfo[config.klein.rewardVideo.size()]));
                    }
                    if (config.klein.interstitial != null && config.klein.interstitial.size() > 0){
                        builder.setKleinInterstitial(config.klein.interstitial.toArray(new PosInfo[config.klein.interstitial.size()]));
                    }
                }
                if (config.baidu != null){
                    if (!TextUtils.isEmpty(config.baidu.appId)){
                        builder.setBaiduAppId(config.baidu.appId);
                    }
                    if (config.baidu.rewardVideo != null && config.baidu.rewardVideo.size() > 0){
                        builder.setBaiduRewardVideo(config.baidu.rewardVideo.toArray(new PosInfo[config.baidu.rewardVideo.size()]));
                    }
                    if (config.baidu.interstitial != null && config.baidu.interstitial.size() > 0){
                        builder.setBaiduInterstitial(config.baidu.interstitial.toArray(new PosInfo[config.baidu.interstitial.size()]));
                    }
                }
                // Custom sizes are passed through without any check on their contents.
                if (config.feedConfig != null){
                    builder.setFeedCustomSize(config.feedConfig);
                }
                if (config.bannerSize != null){
                    builder.setBannerCustomSize(config.bannerSize);
                }
                // Runs the public constructor, which publishes this builder and the main-thread
                // Handler to the static fields; the returned instance is not kept. An exception
                // before this line means nothing is published.
                builder.build();
            }
        } catch (JsonParseException e ){
            // Malformed JSON is only logged. init returns normally, and the static builder and
            // handler keep their earlier values.
            Log.e("UnionSdk", "JSON错误");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the static fields, so each call replaces the state used by every instance; a null
     * context leaves mainHandler as it was.
     */
    public UnionSdkUtils(UnionSdkBuilder builder){
        this.builder = builder;
        if (builder.context != null){
            mainHandler = new Handler(builder.context.getMainLooper());
        }
    }

    /**
     * 展示Banner广告
     */
    public static void showBanner(){
        // String concatenation turns the configured banner id into text, and the posted task
        // parses it back to a long. Text that is not a whole number ends in a caught
        // NumberFormatException, and no request is made.
        showBanner(""+ AdManager.getInstance().getPosId(AdSdk.AdType.banner));
    }

    /**
     * 展示开屏广告
     */
    public static void showSplash(){
        // Makes the same id-to-text round trip as showBanner(), using the splash position id.
        showSplash(""+AdManager.getInstance().getPosId(AdSdk.AdType.splash));
    }

    /**
     * 展示激励视频广告
     */
    public static void showRewardVideo(){
        // Makes the same round trip, using the reward-video position id.
        showRewardVideo(""+AdManager.getInstance().getPosId(AdSdk.AdType.rewardVideo));
    }

    /**
     * 展示插屏广告
     */
    public static void showInterstitial(){
        // Makes the same round trip, using the interstitial position id.
        showInterstitial(""+AdManager.getInstance().getPosId(AdSdk.AdType.interstitial));
    }

    /**
     * 去掉bannner
     */
    public static void removeBanner(){
        // Looks up the banner id the same way showBanner() does, so both target the same id as
        // long as AdManager returns the same value.
        removeBanner(""+AdManager.getInstance().getPosId(AdSdk.AdType.banner));
    }

    /**
     * 关闭信息流
     */
    public static void removeFeed(){
        // Uses the feed position id, matching showFeed(), so the feed requested there is the one
        // hidden here.
        removeFeed(""+AdManager.getInstance().getPosId(AdSdk.AdType.feed));
    }

    /**
     * 展示信息流
     */
    public static void showFeed(){
        showFeed(""+AdManager.getInstance().getPosId(AdSdk.AdType.feed));
    }

    /**
     * 展示信息流
     */
    public static void showFeed(int width, int height){
        // Width and height are handed unchanged to requestFeedWithSize through showFeed(String,
        // int, int).
        showFeed(""+AdManager.getInstance().getPosId(AdSdk.AdType.feed), width, height);
    }

    /**
     * 展示banner广告
     * @param posId
     */
    public static void showBanner(final String posId){
        // Work is posted to the main looper, so the caller returns before the request runs. With
        // no handler yet, post throws a NullPointerException that the outer catch prints; parse
        // and request errors happen later on the main thread and are caught by the inner catch.
        // For example, "1001" leads to requestBanner(1001L), and "abc" prints a
        // NumberFormatException.
        try {
            getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try{
                        // Parsing happens inside the task, so a bad id is reported on the main
                        // thread, not to the caller.
                        long adPosId = Long.parseLong(posId);
                        AdManager.getInstance().requestBanner(adPosId);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 展示开屏广告
     * @param posId
     */
    public static void showSplash(final String posId){
        // Uses the same posting and error handling as showBanner(String); the parsed id goes to
        // requestSplash.
        try {
            getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try{
                        long adPosId = Long.parseLong(posId);
                        AdManager.getInstance().requestSplash(adPosId);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 展示激励视频广告
     * @param posId
     */
    public static void showRewardVideo(final String posId){
        // Uses the same pattern; the parsed id goes to requestRewardVideo on the main thread.
        try {
            getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try{
                        long adPosId = Long.parseLong(posId);
                        AdManager.getInstance().requestRewardVideo(adPosId);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 展示插屏广告
     * @param posId
     */
    public static void showInterstitial(final String posId){
        // Uses the same pattern; the parsed id goes to requestInterstitial on the main thread.
        try{
            getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        long adPosId = Long.parseLong(posId);
                        AdManager.getInstance().requestInterstitial(adPosId);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 去掉banner
     * @param posId
     */
    public static void removeBanner(final String posId){
        // Hides rather than requests, through hideBanner, with the same parse-inside-the-task
        // handling.
        try {
            getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        long adPosId = Long.parseLong(posId);
                        AdManager.getInstance().hideBanner(adPosId);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 展示信息流
     * @param posId
     */
    public static void showFeed(final String posId){
        // Requests a feed without explicit dimensions; the sized variant below uses
        // requestFeedWithSize instead.
        try {
            getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        long id = Long.parseLong(posId);
                        AdManager.getInstance().requestFeed(id);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 展示信息流
     * @param posId
     * @param width
     * @param height
     */
    public static void showFeed(final String posId, final int width, final int height){
        // width and height are captured by the task when it is created, so their values are fixed
        // at call time even though the request runs later.
        try {
            getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        long id = Long.parseLong(posId);
                        AdManager.getInstance().requestFeedWithSize(id, width, height);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 去掉信息流
     * @param posId
     */
    public static void removeFeed(final String posId){
        // Hides the feed with the parsed id; an id that does not parse leaves any shown feed in
        // place.
        try {
            getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        long id = Long.parseLong(posId);
                        AdManager.getInstance().hideFeed(id);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * app切到后台或者退出
     */
    public static void release(){
        // Releases the ad SDK, then pauses AdManager, then releases the utilities, skipping each
        // singleton that is null. An exception in one step ends the method, so the later steps do
        // not run.
        try {
            if (AdSdk.getInstance() != null){
                AdSdk.getInstance().release();
            }
            if (AdManager.getInstance() != null){
                AdManager.getInstance().pause();
            }
            Utils.release();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 上报event事件
     * @param eventId
     * @param paramsJson
     */
    @SuppressWarnings("unchecked")
    public static void UMEvent(String eventId, String paramsJson){
        // A null or empty paramsJson sends the event with no parameters.
        try {
            if (TextUtils.isEmpty(paramsJson)){
                new EventTracker
                        .EventBuilder(eventId)
                        .build()
                        .send();
            } else {
                // Gson fills a raw HashMap from the JSON object, so the declared String value type
                // is not checked here, which is why the unchecked warning is suppressed. Malformed
                // JSON throws before any event is built and is only printed.
                HashMap<String,String> map = new Gson().fromJson(paramsJson, HashMap.class);
                new EventTracker
                        .EventBuilder(eventId)
                        .setParams(map)
                        .build()
                        .send();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 初始化广告
     */
    public static void initAdv(){
        // Passes the static builder stored by the last build(); without an earlier successful
        // init, that builder is null.
        AdSdk.init(Utils.getContext(), UnionSdkUtils.getInstance().getBuilder());
        // Statistics start with the device id after the ad SDK, and the login event is stored only
        // after both.
        StatSdk.getInstance(Utils.getContext()).init(DeviceConfig.getDeviceId(Utils.getContext()));
        StatAgent.storeEvent("user_login", "活跃用户统计", null);
    }



    /**
     * 初始化上报
     * @param num
     */
    public static void initStat(int num){
        // num is passed to preInit unchanged, together with the device id.
        StatSdk.getInstance(Utils.getContext()).preInit(num, DeviceConfig.getDeviceId(Utils.getContext()));
    }

    /**
     * 默认初始化
     */
    public static void initStat(){
        // Supplies 40 as the default when no count is given.
        initStat(40);
    }

    /**
     * 立即上报数据
     */
    public static void sendRightNow(){
        StatSdk.getInstance(Utils.getContext()).sendRightNow();
    }

    /**
     * Holds the singleton; this class is initialized only when getInstance() first touches it.
     */
    private static final class  InstanceHolder{
        private static UnionSdkUtils instance = new UnionSdkUtils();
    }

    /**
     * Per-instance field, so a callback registered on getInstance() is visible only through that
     * singleton; instances made by build() have their own, which is null.
     */
    private UnionAdCallback unionAdCallback;

    /**
     * Replaces any earlier callback, since only one is held; passing null clears it.
     */
    public void registerCallback(UnionAdCallback callback){
        this.unionAdCallback = callback;
    }

    public UnionAdCallback getUnionAdCallback(){
        return this.unionAdCallback;
    }

    /**
     * Comes from SdkBuildConfig.versionName, a compile-time constant.
     */
    public String getUnionSdkVersion() {
        return SdkBuildConfig.versionName;
    }

    /**
     * Collects app ids and position lists for each ad network. Setters return this for chaining
     * and store arrays by reference, so later changes to a passed array show up here.
     */
    public static class UnionSdkBuilder{
        /**
         * The constructor needs it to create the main-thread Handler; when it is null, no handler
         * is created.
         */
        private Context context ;
        private String unionSdkAppId;
        public PosInfo[] gdtBanner;
        public PosInfo[] gdtSplash;
        public PosInfo[] gdtRewardVideo;
        public PosInfo[] gdtInterstitial;
        public PosInfo[] gdtFeed;
        public String gdtAppId;
        public PosInfo[] csjBanner;
        public PosInfo[] csjSplash;
        public PosInfo[] csjRewardVideo;
        public PosInfo[] csjInterstitial;
        public PosInfo[] csjFeed;
        public String csjAppId;
        public String csjAppName;
        public String mtgAppId;
        public String mtgAppKey;
        public PosInfo[] mtgBanner;
        public PosInfo[] mtgInterstitial;
        public PosInfo[] mtgRewardVideo;
        public String ksAppId;
        public String ksAppName;
        public PosInfo[] ksRewardVideo;
        public PosInfo[] ksInterstitial;
        public String kleinAppId;
        public PosInfo[] kleinRewardVideo;
        public PosInfo[] kleinInterstitial;
        public String baiduAppId;
        public PosInfo[] baiduRewardVideo;
        public PosInfo[] baiduInterstitial;
        /**
         * init fills feedCustomSize and bannerCustomSize from Config's feedConfig and bannerSize.
         */
        public Config.CustomSize feedCustomSize;
        public Config.CustomSize bannerCustomSize;

        public Context getContext() {
            return context;
        }

        public UnionSdkBuilder setUnionSdkAppId(String unionSdkAppId) {
            this.unionSdkAppId = unionSdkAppId;
            return this;
        }

        public String getUnionSdkAppId() {
            return unionSdkAppId;
        }

        public UnionSdkBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public UnionSdkBuilder setFeedCustomSize(Config.CustomSize feedCustomSize) {
            this.feedCustomSize = feedCustomSize;
            return this;
        }

        public UnionSdkBuilder setBannerCustomSize(Config.CustomSize bannerCustomSize) {
            this.bannerCustomSize = bannerCustomSize;
            return this;
        }

        public UnionSdkBuilder setCsjAppId(String csjAppId) {
            this.csjAppId = csjAppId;
            return this;
        }

        public UnionSdkBuilder setCsjAppName(String csjAppName) {
            this.csjAppName = csjAppName;
            return this;
        }

        /**
         * Varargs setter: an array argument is stored as is, and a call with no arguments stores
         * an empty array rather than null; the other PosInfo setters behave the same.
         */
        public UnionSdkBuilder setCsjBanner(PosInfo... param) {
            this.csjBanner = param;
            return this;
        }

        public UnionSdkBuilder setCsjSplash(PosInfo... param) {
            this.csjSplash = param;
            return this;
        }

        public UnionSdkBuilder setCsjRewardVideo(PosInfo... param) {
            this.csjRewardVideo = param;
            return this;
        }

        public UnionSdkBuilder setCsjInterstitial(PosInfo... param) {
            this.csjInterstitial = param;
            return this;
        }

        public UnionSdkBuilder setCsjFeed(PosInfo... param) {
            this.csjFeed = param;
            return this;
        }

        public UnionSdkBuilder setGdtAppId(String param){
            this.gdtAppId = param;
            return this;
        }

        public UnionSdkBuilder setGdtBanner(PosInfo... param) {
            this.gdtBanner = param;
            return this;
        }

        public UnionSdkBuilder setGdtSplash(PosInfo... param) {
            this.gdtSplash = param;
            return this;
        }

        public UnionSdkBuilder setGdtInterstitial(PosInfo... param) {
            this.gdtInterstitial = param;
            return this;
        }

        public UnionSdkBuilder setGdtRewardVideo(PosInfo... param) {
            this.gdtRewardVideo = param;
            return this;
        }

        public UnionSdkBuilder setGdtFeed(PosInfo... param) {
            this.gdtFeed = param;
            return this;
        }

        /**
         * Sets both credentials in one call, matching init, which requires both.
         */
        public UnionSdkBuilder setMtgAppCredentials(String appId, String appKey){
            this.mtgAppId = appId;
            this.mtgAppKey = appKey;
            return this;
        }

        public UnionSdkBuilder setMtgBanner(PosInfo... param) {
            this.mtgBanner = param;
            return this;
        }

        public UnionSdkBuilder setMtgInterstitial(PosInfo... param) {
            this.mtgInterstitial = param;
            return this;
        }

        public UnionSdkBuilder setMtgRewardVideo(PosInfo... param) {
            this.mtgRewardVideo = param;
            return this;
        }

        public UnionSdkBuilder setKsAppId(String param) {
            this.ksAppId = param;
            return this;
        }

        public UnionSdkBuilder setKsAppName(String param) {
            this.ksAppName = param;
            return this;
        }

        public UnionSdkBuilder setKsRewardVideo(PosInfo... param) {
            this.ksRewardVideo = param;
            return this;
        }

        public UnionSdkBuilder setKsInterstitial(PosInfo... param) {
            this.ksInterstitial = param;
            return this;
        }

        public UnionSdkBuilder setKleinAppId(String kleinAppId) {
            this.kleinAppId = kleinAppId;
            return this;
        }

        public UnionSdkBuilder setKleinRewardVideo(PosInfo... kleinRewardVideo) {
            this.kleinRewardVideo = kleinRewardVideo;
            return this;
        }

        public UnionSdkBuilder setKleinInterstitial(PosInfo... kleinInterstitial) {
            this.kleinInterstitial = kleinInterstitial;
            return this;
        }

        public UnionSdkBuilder setBaiduAppId(String baiduAppId) {
            this.baiduAppId = baiduAppId;
            return this;
        }

        public UnionSdkBuilder setBaiduRewardVideo(PosInfo... baiduRewardVideo) {
            this.baiduRewardVideo = baiduRewardVideo;
            return this;
        }

        public UnionSdkBuilder setBaiduInterstitial(PosInfo... baiduInterstitial) {
            this.baiduInterstitial = baiduInterstitial;
            return this;
        }


        /**
         * Returns a new instance, but its lasting effect is the constructor's write to the shared
         * static builder and handler.
         */
        public UnionSdkUtils build(){
            return new UnionSdkUtils(this);
        }
    }


}
