/*
 * Checks the SDK's core jobs around ads: parsing the JSON config into the builder, initAdv
 * preloading placements and reporting, main-thread delivery of app events, batched statistics
 * sending, release, and the no-ad switch. Most tests start from a Baidu config with reward-video
 * and interstitial placements and read their results from app events, the sent statistics text,
 * and the logs and toasts that Robolectric captures.
 */
package com.mellador.unionsdk;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.ad.AdSdk;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.utils.AdEventType;
import com.mellador.unionsdk.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CoreJobsTest extends SdkTestBase {
    private static final String CONFIG = vendor("baidu", "\"appId\":\"b1\"", "rewardVideo", "interstitial");

    private static String logs(String tag) {
        // Joins every message captured under the tag, one per line, so tests can search them with
        // contains.
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void initReadsTheConfigIntoTheBuilder() {
        start(CONFIG);
        UnionSdkUtils.init("{\"unionSdkAppId\":\"u2\",\"gdt\":{\"appId\":\"g1\",\"banner\":[{\"posId\":\"1\",\"posName\":\"b\"}],"
                + "\"splash\":[]},\"csj\":{\"appId\":\"c1\"},\"feedConfig\":{\"mode\":1,\"width\":300}}");
        UnionSdkUtils.UnionSdkBuilder builder = UnionSdkUtils.getInstance().getBuilder();
        assertEquals("u2", builder.getUnionSdkAppId());
        assertEquals("g1", builder.gdtAppId);
        assertEquals("b", builder.gdtBanner[0].posName);
        // An empty splash array leaves gdtSplash null rather than empty.
        assertNull(builder.gdtSplash);
        assertNull("csj id without a name is not set", builder.csjAppId);
        assertEquals(300, builder.feedCustomSize.width);
        assertSame(activity.getApplicationContext(), builder.getContext());

        UnionSdkUtils.init("{\"unionSdkAppId\":");
        assertSame("bad JSON builds nothing", builder, UnionSdkUtils.getInstance().getBuilder());
        assertTrue(logs("UnionSdk").contains("JSON错误"));
        // The version string is asserted exactly, so changing it means changing this assertion.
        assertEquals("3.3.0.6", UnionSdkUtils.getInstance().getUnionSdkVersion());
    }

    @Test
    public void initAdvStartsProvidersPreloadsAndReports() {
        final List<Game> games = new ArrayList<>();
        // initListener is static and receives the Game that initAdv builds; it is set back to null
        // at the end so later tests are unaffected.
        AdSdk.initListener = games::add;
        handIn();
        UnionSdkUtils.init(CONFIG);
        UnionSdkUtils.initAdv();
        idle();

        assertTrue(events.contains(AdEventType.INIT_COMPLETE));
        Game game = games.get(games.size() - 1);
        // Two placements, reward video first with id 1, and its first platform marked as the
        // default strategy.
        assertEquals(2, game.posInfo.size());
        assertEquals(AdSdk.AdType.rewardVideo, game.posInfo.get(0).getPosType());
        assertEquals(1, AdManager.getInstance().getPosId(AdSdk.AdType.rewardVideo));
        assertTrue(game.posInfo.get(0).hierarchies.get(0).get(0).defaultStrategy);
        // the provider's containers are on the Activity
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildCount() >= 2);
        String sent = sentEvents();
        assertTrue(sent, sent.contains("baidu_ad_fill{ID=baidu_rewardVideo}"));
        assertTrue(sent, sent.contains("baidu_ad_fill{ID=baidu_interstitial}"));
        assertTrue(sent, sent.contains("user_login(活跃用户统计){}"));
        // No statistics text may mention a null device.
        assertFalse(sent, sent.contains("device null"));

        // a second init re-configures the provider
        UnionSdkUtils.init(vendor("baidu", "\"appId\":\"b2\"", "rewardVideo", "interstitial"));
        UnionSdkUtils.initAdv();
        assertTrue(logs("BaiduSdk").contains("init b2"));
        AdSdk.initListener = null;
    }

    @Test
    public void callbackHearsEventsOnTheMainThread() throws Exception {
        start(CONFIG);
        final List<Boolean> onMain = new ArrayList<>();
        UnionSdkUtils.getInstance().registerCallback(type -> onMain.add(Looper.myLooper() == Looper.getMainLooper()));
        // postEvent runs on a fresh thread that is joined, yet the callback must still run exactly
        // once, on the main looper, after idle.
        Thread thread = new Thread(() -> Utils.postEvent(AdEventType.FEED_FAILED));
        thread.start();
        thread.join();
        idle();
        assertEquals(java.util.Collections.singletonList(true), onMain);
    }

    @Test
    public void eventsAreStoredAndSentInBatches() {
        start(CONFIG);
        sentEvents();
        ShadowLog.clear();
        // With a batch size of 2, the first event is held and the second triggers one send of
        // both, with the JSON level 3 arriving as 3.0.
        UnionSdkUtils.initStat(2);
        UnionSdkUtils.UMEvent("e1", null);
        assertEquals("", logs("StatSdk"));
        UnionSdkUtils.UMEvent("e2", "{\"level\":3}");
        assertTrue(logs("StatSdk"), logs("StatSdk").contains("send 2 events, device ") && logs("StatSdk").contains("[e1{}, e2{level=3.0}]"));

        ShadowLog.clear();
        // Without a size, two events are held; sendRightNow flushes them, and an empty parameter
        // string gives {} just as null does.
        UnionSdkUtils.initStat();
        UnionSdkUtils.UMEvent("e3", "");
        UnionSdkUtils.UMEvent("e4", null);
        assertEquals("", logs("StatSdk"));
        UnionSdkUtils.sendRightNow();
        assertTrue(logs("StatSdk"), logs("StatSdk").contains("send 2 events") && logs("StatSdk").contains("[e3{}, e4{}]"));
    }

    @Test
    public void releasePausesProvidersAndLetsGoOfTheActivity() {
        start(CONFIG);
        // release must hide every child of the content view and clear the Activity that Utils
        // holds.
        UnionSdkUtils.release();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            assertEquals(View.GONE, content.getChildAt(i).getVisibility());
        }
        assertNull(Utils.getActivity());
    }

    @Test
    public void noAdShowsAToastAndRequestsNothing() {
        start(CONFIG);
        sentEvents();
        // The switch is turned off again right after, since AdManager is a shared singleton that
        // later tests use.
        AdManager.getInstance().setNoAd(true);
        UnionSdkUtils.showRewardVideo();
        idle();
        AdManager.getInstance().setNoAd(false);
        // No app events and no ad_request_all: the request stops before reaching any platform,
        // leaving only the toast.
        assertEquals("当前无广告", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
        assertFalse(sentEvents().contains("ad_request_all"));
    }
}
