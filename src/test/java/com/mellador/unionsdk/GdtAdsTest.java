/*
 * Checks GDT banner, splash, feed, reward video and interstitial through the host-facing
 * UnionSdkUtils calls, each after begin has cleared GdtSdk.loadError and started the SDK. Results
 * are read from three places: the content's children (banner container first, feed container
 * second), the host callback codes, and the StatSdk log. Every impression is expected twice in
 * that log, as tsa_ad_impression with the posName and as ad_impression( with the posId, which
 * assertShown checks together. tidy removes the banner and feed after each method, because the
 * Activity and its containers are kept across methods.
 */
package com.mellador.unionsdk;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mellador.unionsdk.utils.AdEventType;
import com.gdt.ads.GdtSdk;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GdtAdsTest extends SdkTestBase {
    /**
     * Gives posIds such as gdt-banner and posNames such as gdt_banner, the two IDs that
     * assertShown looks for.
     */
    private static final String JSON = vendor("gdt", "\"appId\":\"g1\"", "banner", "splash", "rewardVideo", "interstitial", "feed");

    private void begin() {
        // Cleared before start so the preloads made during start fill.
        GdtSdk.loadError = null;
        start(JSON);
    }

    // leaves no banner, feed or pending banner/feed request behind for the next method
    @After
    public void tidy() {
        GdtSdk.loadError = null;
        UnionSdkUtils.removeBanner();
        UnionSdkUtils.removeFeed();
        idle();
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    // content holds the banner container, then the feed container
    private ViewGroup container(int index) {
        return (ViewGroup) content().getChildAt(index);
    }

    private static void assertSent(String log, String event, String param) {
        // Matches the event name, then anything up to the first brace on the same line, then the
        // param inside the braces. So "ad_impression(" also matches when a label sits between the
        // parenthesis and the brace, while a param on another line does not count.
        assertTrue(event + " " + param, Pattern.compile(Pattern.quote(event) + "[^{\\n]*\\{[^}]*" + Pattern.quote(param)).matcher(log).find());
    }

    private static void assertShown(String log, String type) {
        assertSent(log, "tsa_ad_impression", "ID=gdt_" + type);
        assertSent(log, "ad_impression(", "unitId=gdt-" + type);
    }

    @Test
    public void bannerShowsAtBottomUntilRemoved() {
        begin();
        UnionSdkUtils.showBanner();
        idle();
        assertEquals(View.VISIBLE, container(0).getVisibility());
        assertEquals(1, container(0).getChildCount());
        assertShown(sentEvents(), "banner");

        UnionSdkUtils.removeBanner();
        idle();
        assertEquals(0, container(0).getChildCount());
    }

    @Test
    public void bannerFailingOnShowMakesAdManagerChooseAgain() {
        begin();
        String before = sentEvents();
        GdtSdk.loadError = "no fill";
        UnionSdkUtils.showBanner();
        idle();
        // The log only grows, so cutting off the earlier text leaves just what this failed show
        // sent.
        String log = sentEvents().substring(before.length());
        assertEquals(0, container(0).getChildCount());
        assertSent(log, "tsa_ad_error", "ID=gdt_banner_no fill");
        // a second choice, made after the failed banner left the cache
        assertSent(log, "ad_cache_number", "Placement=Banner_0");
    }

    @Test
    public void splashCoversContentUntilItsCountdownEnds() {
        begin();
        UnionSdkUtils.showSplash();
        idle();
        // The splash is a third child next to the banner and feed containers.
        assertEquals(3, content().getChildCount());
        assertShown(sentEvents(), "splash");
        // The splash sends statistics but no host callback event.
        assertTrue(events.isEmpty());

        advance(3000);
        // After its 3000 ms countdown the splash has been taken off again.
        assertEquals(2, content().getChildCount());
    }

    @Test
    public void feedShowsAtBottomCentreUntilRemoved() {
        begin();
        UnionSdkUtils.showFeed();
        idle();
        assertEquals(1, container(1).getChildCount());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container(1).getLayoutParams()).gravity);
        assertShown(sentEvents(), "feed");
        assertTrue(events.isEmpty());

        UnionSdkUtils.removeFeed();
        idle();
        assertEquals(0, container(1).getChildCount());
    }

    @Test
    public void feedWithPositionIsPlacedThere() {
        begin();
        UnionSdkUtils.showFeed(100, 200);
        idle();
        assertEquals(1, container(1).getChildCount());
        // getX includes translation, so this holds whether the SDK uses position or translation.
        assertEquals(100f, container(1).getX(), 0);
        assertEquals(200f, container(1).getY(), 0);
    }

    @Test
    public void rewardVideoPlaysThrough() {
        begin();
        UnionSdkUtils.showRewardVideo();
        idle();
        assertEquals(Arrays.asList(AdEventType.REWARD_VIDEO_SHOW, AdEventType.REWARD_VIDEO_COMPLETE, AdEventType.REWARD_VIDEO_CLOSE), events);
        String log = sentEvents();
        assertSent(log, "tsa_ad_show", "ID=gdt_rewardVideo");
        assertSent(log, "tsa_ad_reward_done", "ID=gdt_rewardVideo");
        assertShown(log, "rewardVideo");
    }

    @Test
    public void interstitialPlaysThrough() {
        begin();
        UnionSdkUtils.showInterstitial();
        idle();
        assertEquals(Arrays.asList(AdEventType.INTERSTITIAL_SHOW, AdEventType.INTERSTITIAL_CLOSE), events);
        String log = sentEvents();
        assertSent(log, "tsa_ad_show", "ID=gdt_interstitial");
        assertShown(log, "interstitial");
    }

    @Test
    public void newAppIdReachesTheSdk() {
        begin();
        // A second start with appId g2 must restart the SDK. The last GdtSdk log line proves the
        // new id got there.
        start(JSON.replace("\"g1\"", "\"g2\""));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GdtSdk");
        assertEquals("start g2", logs.get(logs.size() - 1).msg);
    }
}
