/*
 * Exercises the Baidu provider end to end on a config with Baidu reward-video and interstitial
 * placements: showing through UnionSdkUtils, loading through AdManager.loadAd, and calling the
 * provider's display methods directly. Each test checks the app events in order and the statistics
 * text, and the static loadError switch forces loads to fail where a test needs it.
 */
package com.mellador.unionsdk;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.ad.AdSdk;
import com.mellador.unionsdk.ad.PlatformQueue;
import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AdEventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BaiduAdsTest extends SdkTestBase {
    /**
     * The tests expect posIds such as baidu-rewardVideo and names such as baidu_rewardVideo from
     * this config.
     */
    private static final String CONFIG = vendor("baidu", "\"appId\":\"b1\"", "rewardVideo", "interstitial");

    @Before
    public void setUp() {
        start(CONFIG);
        sentEvents();
    }

    @After
    public void tearDown() {
        // loadError is static; it is reset so that one test cannot leave later loads failing.
        BDAdConfig.loadError = null;
    }

    private static int count(String text, String word) {
        // A limit of -1 keeps trailing empty strings, so the piece count minus one counts every
        // match, even one at the end: "a_b_a" split on "a" gives "", "_b_", "", so 3 - 1 = 2; word
        // is read as a regex.
        return text.split(word, -1).length - 1;
    }

    @Test
    public void rewardVideoShowsAndNoLoadStartsWhileItShows() {
        UnionSdkUtils.showRewardVideo();
        idle();
        assertEquals(asList(AdEventType.REWARD_VIDEO_SHOW, AdEventType.REWARD_VIDEO_COMPLETE, AdEventType.REWARD_VIDEO_CLOSE), events);
        String sent = sentEvents();
        assertTrue(sent, sent.contains("baidu_ad_show{ID=baidu_rewardVideo}"));
        assertTrue(sent, sent.contains("baidu_ad_impression{ID=baidu_rewardVideo}"));
        assertTrue(sent, sent.contains("baidu_ad_reward_done{ID=baidu_rewardVideo}"));
        // the refresh that the show asks for is refused while the ad is on screen
        assertEquals(sent, 0, count(sent, "baidu_ad_request"));
        // Same vendor, posId and name as the configured placement, so the count read is that
        // placement's: zero once the shown ad has been used.
        Platform platform = new Platform(AdSdk.AdVendor.baidu.getValue(), "baidu-rewardVideo", "baidu_rewardVideo");
        assertEquals(0, AdManager.getInstance().getCachedCount(platform, AdSdk.AdType.rewardVideo));
    }

    @Test
    public void secondRewardVideoLoadsForTheWaitingRequest() {
        UnionSdkUtils.showRewardVideo();
        idle();
        events.clear();
        // the cache is empty now: the waiting request starts the placement's loads
        UnionSdkUtils.showRewardVideo();
        idle();
        // The same three events in order show that the waiting request was served once its load
        // completed.
        assertEquals(asList(AdEventType.REWARD_VIDEO_SHOW, AdEventType.REWARD_VIDEO_COMPLETE, AdEventType.REWARD_VIDEO_CLOSE), events);
    }

    @Test
    public void interstitialShowsTheFullScreenVideo() {
        UnionSdkUtils.showInterstitial();
        idle();
        assertEquals(asList(AdEventType.INTERSTITIAL_SHOW, AdEventType.INTERSTITIAL_CLOSE), events);
        String sent = sentEvents();
        assertTrue(sent, sent.contains("baidu_ad_show{ID=baidu_interstitial}"));
        // The interstitial impression goes under the generic ad_impression name, and the name and
        // unitId are checked separately instead of as one string.
        assertTrue(sent, sent.contains("ad_impression(广告展示)") && sent.contains("unitId=baidu-interstitial"));
    }

    @Test
    public void loadsEndingOutOfOrderCacheTheAdThatLoaded() throws Exception {
        // One pass per type with its own posId, so the two caches stay apart and the events list
        // holds both sequences in order.
        for (AdSdk.AdType type : new AdSdk.AdType[]{AdSdk.AdType.rewardVideo, AdSdk.AdType.interstitial}) {
            Platform platform = new Platform(AdSdk.AdVendor.baidu.getValue(), "baidu-order-" + type, "baidu_order");
            // the first load's fill is on its way when a second load is refused and told first
            AdManager.getInstance().loadAd(platform.type, type, platform, new PlatformQueue(type, null), 0);
            // Set only around the second call, so the first load fills and the second is refused;
            // it is cleared before idle lets the loads end.
            BDAdConfig.loadError = "no fill";
            AdManager.getInstance().loadAd(platform.type, type, platform, new PlatformQueue(type, null), 0);
            BDAdConfig.loadError = null;
            idle();
            if (type == AdSdk.AdType.rewardVideo) {
                // With a null AdCallback only the app events are checked, and the ad shown must be
                // the first load's fill.
                provider("baiduProvider").displayRewardVideo(null, platform.posId, platform.posName);
            } else {
                provider("baiduProvider").displayInterstitial(null, platform.posId, platform.posName);
            }
            idle();
        }
        assertEquals(asList(AdEventType.REWARD_VIDEO_SHOW, AdEventType.REWARD_VIDEO_COMPLETE, AdEventType.REWARD_VIDEO_CLOSE,
                AdEventType.INTERSTITIAL_SHOW, AdEventType.INTERSTITIAL_CLOSE), events);
    }

    @Test
    public void failedLoadReportsErrorAndFailure() throws Exception {
        // Every Baidu load fails, so the callback must hear exactly one completion, flagged as
        // failed.
        BDAdConfig.loadError = "no fill";
        final List<Boolean> results = new ArrayList<>();
        Platform platform = new Platform(AdSdk.AdVendor.baidu.getValue(), "baidu-new", "baidu_new");
        AdManager.getInstance().loadAd(platform.type, AdSdk.AdType.rewardVideo, platform, new AdLoadCallback() {
            @Override
            public void onLoadComplete(Platform p, boolean isLoadfailed) {
                results.add(isLoadfailed);
            }

            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess(Platform p) {
            }
        }, 0);
        idle();
        assertEquals(asList(true), results);
        String sent = sentEvents();
        // The error event joins the posName and the error text with an underscore, and the request
        // time is reported with a value.
        assertTrue(sent, sent.contains("baidu_ad_error{ID=baidu_new_no fill}"));
        assertTrue(sent, sent.contains("ad_click_request_time{ID=baidu_new, value="));

        // showing with nothing ready tells the request it failed
        final List<String> failed = new ArrayList<>();
        provider("baiduProvider").displayRewardVideo(new AdCallback() {
            @Override
            public void onAdShow(String posId, String posName) {
            }

            @Override
            public void onAdFail(String posId, String posName) {
                failed.add(posName);
            }

            @Override
            public void onAdClose(String posId, String posName) {
            }
        }, "baidu-new", "baidu_new");
        // onAdFail carries the posName, baidu_new, not the posId.
        assertEquals(asList("baidu_new"), failed);
    }

    @SafeVarargs
    private static <T> List<T> asList(T... items) {
        return java.util.Arrays.asList(items);
    }
}
