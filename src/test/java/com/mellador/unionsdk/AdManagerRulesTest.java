/*
 * Tests AdManager's choice of platform within a placement and its cache, retry, feed and timeout
 * rules, each over a one-placement Game that the test hands to AdManager.getInstance().init. Setup
 * starts the SDK with a Baidu reward-video config and clears the sent events, so each test sees
 * only its own reports. Outcomes are read from the statistics text, with shown platform ids pulled
 * out of baidu_ad_show events, or from the app events without INIT_COMPLETE.
 */
package com.mellador.unionsdk;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.ad.AdSdk;
import com.mellador.unionsdk.ad.PlatformQueue;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AdEventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * AdManager's rules, over placements that each test builds as a Game, mostly of Baidu platforms.
 */
public class AdManagerRulesTest extends SdkTestBase {
    /**
     * The int form of the reward-video type, as the Game's posType and the bidding cache key use
     * it.
     */
    private static final int REWARD = AdSdk.AdType.rewardVideo.getValue();

    @Before
    public void setUp() {
        start(vendor("baidu", "\"appId\":\"b1\"", "rewardVideo"));
        advance(2000);
        clearSent();
    }

    @After
    public void tearDown() {
        // loadError is static and some tests set it to force no-fill loads, so it is reset after
        // each test to let later tests fill.
        BDAdConfig.loadError = null;
    }

    private static Platform baidu(String posId) {
        // posId and posName are the same string, so the ids that show() extracts equal the posIds.
        return new Platform(AdSdk.AdVendor.baidu.getValue(), posId, posId);
    }

    /** Hands AdManager a Game with one placement of the given levels; its queue preloads them. */
    private static void placement(long id, int type, Platform[]... levels) {
        Game.PosInfo pos = new Game.PosInfo();
        pos.id = id;
        pos.posType = type;
        pos.hierarchies = new ArrayList<>();
        for (Platform[] level : levels) {
            // Each level gets its own resizable list instead of the fixed-size Arrays.asList view,
            // so code that adds to or removes from a level works.
            pos.hierarchies.add(new ArrayList<>(Arrays.asList(level)));
        }
        Game game = new Game();
        game.posInfo = Collections.singletonList(pos);
        AdManager.getInstance().init(activity, game);
    }

    /** The app's events, less the INIT_COMPLETE that each placement() posts. */
    private static List<Integer> appEvents() {
        List<Integer> list = new ArrayList<>(events);
        // removeAll drops every INIT_COMPLETE, not just the first, since a test may set up several
        // placements.
        list.removeAll(Collections.singletonList(AdEventType.INIT_COMPLETE));
        return list;
    }

    private static void load(Platform p, int basePrice) {
        // The queue has no placement, so its own refresh loads nothing and only this one load
        // runs.
        AdManager.getInstance().loadAd(p.type, AdSdk.AdType.rewardVideo, p, new PlatformQueue(AdSdk.AdType.rewardVideo, null), basePrice);
        idle();
    }

    private static List<AdModel> cache(String posId) throws Exception {
        // Tests clear or fill this list to control which platforms look cached.
        return provider("baiduProvider").getBiddingAds(REWARD).get(posId);
    }

    /** Requests a reward video on the placement and gives the names of the platforms shown. */
    private static List<String> show(long id) {
        // Clearing first leaves only this request's events in the text scanned below.
        clearSent();
        AdManager.getInstance().requestRewardVideo(id);
        idle();
        List<String> shown = new ArrayList<>();
        // Each baidu_ad_show{ID=...} in the text yields one id, in order of appearance; \w+ stops
        // at the closing brace.
        Matcher m = Pattern.compile("baidu_ad_show\\{ID=(\\w+)}").matcher(sentEvents());
        while (m.find()) {
            shown.add(m.group(1));
        }
        return shown;
    }

    @Test
    public void choosesACachedPlatformAcrossLevels() throws Exception {
        Platform a = baidu("a1"), b = baidu("b1"), c = baidu("c1");
        placement(101, REWARD, new Platform[]{a, b}, new Platform[]{c});
        idle();
        // a1 and b1 in the first level lose their cached ads after the preload, so only c1 in the
        // second level has one and the request must pass over the whole first level.
        cache("a1").clear();
        cache("b1").clear();
        assertEquals(Collections.singletonList("c1"), show(101));
    }

    @Test
    public void skipsRepelledLimitedAndOnceFailedPlatforms() {
        Platform a = baidu("a2"), b = baidu("b2"), c = baidu("c2"), d = baidu("d2");
        placement(102, REWARD, new Platform[]{a, b, c, d});
        idle();
        // a was repelled just now for 60, b has reached its limit of 2 shows, and c's last show
        // failed, which leaves only d.
        a.repellingTime = 60;
        a.lastTime = SystemClock.uptimeMillis();
        b.limit = 2;
        b.adShowCount = 2;
        c.lastShowFail = true;
        assertEquals(Collections.singletonList("d2"), show(102));
        // the failure mark skips a platform once only
        assertEquals(Collections.singletonList("c2"), show(102));
    }

    @Test
    public void failedShowsRetryUpToFiveTimesForNonDefaultPlatforms() throws Exception {
        Platform a = baidu("a3"), b = baidu("b3"), d = baidu("d3");
        // Marked default, d3 sits alone on its own placement to compare against the non-default
        // pair.
        d.defaultStrategy = true;
        placement(103, REWARD, new Platform[]{a, b});
        placement(104, REWARD, new Platform[]{d});
        idle();
        // ads that are no longer ready: each show of one fails
        for (String posId : new String[]{"a3", "b3", "d3"}) {
            cache(posId).clear();
            for (int i = 0; i < 3; i++) {
                AdModel stale = new AdModel();
                stale.thirdPartAd = new RewardVideoAd(activity, posId, null);
                cache(posId).add(stale);
            }
        }
        show(103);
        assertEquals(Collections.singletonList(AdEventType.REWARD_VIDEO_FAILED), appEvents());
        String sent = sentEvents();
        // Six stale ads sit across a3 and b3, yet the request stops after five failed shows and
        // tells the app of one failure.
        assertEquals(sent, 5, sent.split("ad_show_fail", -1).length - 1);

        events.clear();
        show(104);
        assertEquals("a default platform fails at once", Collections.singletonList(AdEventType.REWARD_VIDEO_FAILED), appEvents());
        // d3's cache drops from three ads to two: one attempt, then the failure.
        assertEquals(2, cache("d3").size());
    }

    @Test
    public void priceCachesKeepTheHighestFirstAndOneAtBasePriceZero() throws Exception {
        // Three loads into one posId at base price 1 with bids 5, 8 and 5 must leave the cache as
        // 8, 5, 5: highest first, with both equal bids kept.
        int[] prices = {5, 8, 5};
        for (int price : prices) {
            Platform p = baidu("p4");
            p.biddingPrice = price;
            load(p, 1);
        }
        List<Integer> order = new ArrayList<>();
        for (AdModel model : cache("p4")) {
            order.add(model.price);
        }
        assertEquals(Arrays.asList(8, 5, 5), order);

        // At base price 0, two loads into z4 leave one cached ad, not two.
        for (int i = 0; i < 2; i++) {
            load(baidu("z4"), 0);
        }
        assertEquals(1, cache("z4").size());
    }

    @Test
    public void aBiddingPlacementShowsTheHighestPriceWithOtherVendorsUnconfigured() {
        Platform a = baidu("a8"), b = baidu("b8");
        // Both levels share base price 2; b8's bid of 9 beats a8's 5, so the higher bid wins over
        // level order.
        a.basePrice = b.basePrice = 2;
        a.biddingPrice = 5;
        b.biddingPrice = 9;
        placement(108, REWARD, new Platform[]{a}, new Platform[]{b});
        idle();
        assertEquals(Collections.singletonList("b8"), show(108));
    }

    @Test
    public void aNewFeedTakesTheFeedOfTheOtherVendorOff() {
        // Restarts with only CSJ and GDT configured, replacing the Baidu setup.
        start("{\"unionSdkAppId\":\"u1\",\"csj\":{\"appId\":\"c1\",\"appName\":\"Game\"},\"gdt\":{\"appId\":\"g1\"}}");
        Platform gdt = new Platform(AdSdk.AdVendor.gdt.getValue(), "g9", "g9");
        Platform csj = new Platform(AdSdk.AdVendor.csj.getValue(), "c9", "c9");
        // the GDT feed is chosen once, then the CSJ feed
        gdt.limit = 1;
        placement(109, AdSdk.AdType.feed.getValue(), new Platform[]{gdt, csj});
        idle();
        AdManager.getInstance().requestFeed(109);
        idle();
        AdManager.getInstance().requestFeed(109);
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Counts visible children of the content view that hold content; after the second request
        // only one feed may remain, and the CSJ feed's impression must have been reported.
        int feeds = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            feeds += child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0 && child.isShown() ? 1 : 0;
        }
        assertEquals(1, feeds);
        assertTrue(sentEvents().contains("union_ad_impression{ID=c9}"));
    }

    @Test
    public void aRequestWaitsForTheQueueThenShows() {
        placement(105, REWARD, new Platform[]{baidu("a5")});
        // Requested without idling after the placement, so the request arrives before the preload
        // ends and has to wait on the queue for the fill.
        AdManager.getInstance().requestRewardVideo(105);
        idle();
        assertEquals(Arrays.asList(AdEventType.REWARD_VIDEO_SHOW, AdEventType.REWARD_VIDEO_COMPLETE, AdEventType.REWARD_VIDEO_CLOSE), appEvents());
    }

    @Test
    public void requestsTimeOutAndDuplicatesAreIgnored() {
        // Every Baidu load now fails, so no platform fills and the request can only end by timing
        // out.
        BDAdConfig.loadError = "no fill";
        placement(106, REWARD, new Platform[]{baidu("a6")});
        idle();
        AdManager.getInstance().requestRewardVideo(106);
        // The second request for the same placement is dropped, leaving one ad_request_all and one
        // failure in total.
        AdManager.getInstance().requestRewardVideo(106);
        advance(3900);
        assertTrue(appEvents().isEmpty());
        // Nothing is reported at 3900 of advanced time and the failure arrives by 4100, so the
        // timeout lies between them.
        advance(200);
        assertEquals(Collections.singletonList(AdEventType.REWARD_VIDEO_FAILED), appEvents());
        String sent = sentEvents();
        assertEquals(sent, 1, sent.split("ad_request_all", -1).length - 1);

        // a splash platform is chosen without a cached ad; Baidu loads no splash, so it times out at 10 s
        events.clear();
        placement(107, AdSdk.AdType.splash.getValue(), new Platform[]{baidu("a7")});
        AdManager.getInstance().requestSplash(107);
        advance(9900);
        assertTrue(appEvents().isEmpty());
        assertTrue(sentEvents().contains("unitId=a7"));
        advance(200);
        assertEquals(Collections.singletonList(AdEventType.SPLASH_FAILED), appEvents());
    }
}
