/*
 * Drives the CSJ ads through UnionSdkUtils the way a host app would, with one config that gives
 * CSJ a placement for each of five ad types. Each test calls start, which initialises the SDK and
 * clears the callback list. It then asks for an ad and runs the loopers with idle so the SDK's
 * callbacks arrive. After that it checks three things: the event codes the host callback received,
 * the views added to the Activity's content, and the statistics lines logged under StatSdk.
 * CsjSdk.loadError is static and shared by every method, so tearDown resets it.
 */
package com.mellador.unionsdk;

import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.CsjSdk;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.utils.AdEventType;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The CSJ ads over the SDK stand-in, driven as a host app drives them. */
public class CsjAdsTest extends SdkTestBase {
    /**
     * vendor builds
     * {"unionSdkAppId":"u1","csj":{"appId":"c1","appName":"Game","banner":[{"posId":"csj-banner","posName":"csj_banner"}],...}},
     * and the posName is the ID the statistics lines carry, e.g. ID=csj_rewardVideo.
     */
    private static final String CONFIG = vendor("csj", "\"appId\":\"c1\",\"appName\":\"Game\"",
            "banner", "splash", "rewardVideo", "interstitial", "feed");

    @After
    public void tearDown() {
        // The splash test sets this, and without the reset every later load in the same class
        // would fail.
        CsjSdk.loadError = null;
    }

    @Test
    public void rewardVideoPlaysThroughAndReloads() {
        start(CONFIG);
        // Empties the StatSdk log so the order checks below see only this show's events.
        clearSent();
        UnionSdkUtils.showRewardVideo();
        idle();
        assertEquals(Arrays.asList(AdEventType.REWARD_VIDEO_SHOW, AdEventType.REWARD_VIDEO_COMPLETE,
                AdEventType.REWARD_VIDEO_CLOSE), events);
        // Checks that playback takes audio focus and then gives it up with the same listener it
        // took it with.
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        assertNotNull(audio.getLastAudioFocusRequest());
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
        String sent = sentEvents();
        assertTrue(sent, sent.contains("union_ad_impression{ID=csj_rewardVideo}"));
        assertTrue(sent, sent.contains("union_ad_reward_done{ID=csj_rewardVideo}"));
        int shown = sent.indexOf("union_ad_show{ID=csj_rewardVideo}");
        // indexOf finds the first request after the log was cleared, so this holds only if the
        // next reward video is requested after the current one is shown.
        assertTrue(sent, shown >= 0 && sent.indexOf("union_ad_request{ID=csj_rewardVideo}") > shown);
    }

    @Test
    public void interstitialPlaysThrough() {
        start(CONFIG);
        UnionSdkUtils.showInterstitial();
        idle();
        assertEquals(Arrays.asList(AdEventType.INTERSTITIAL_SHOW, AdEventType.INTERSTITIAL_CLOSE), events);
        assertTrue(sentEvents().contains("union_ad_impression{ID=csj_interstitial}"));
    }

    @Test
    public void bannerShowsAtTheBottomUntilRemoved() {
        start(CONFIG);
        UnionSdkUtils.showBanner();
        idle();
        ViewGroup banner = atBottom();
        assertNotNull("a banner at the bottom", banner);
        // The ad view is the container's first child; clicking it must yield a click statistic.
        banner.getChildAt(0).performClick();
        String sent = sentEvents();
        assertTrue(sent, sent.contains("union_ad_impression{ID=csj_banner}"));
        assertTrue(sent, sent.contains("union_ad_click{ID=csj_banner}"));
        UnionSdkUtils.removeBanner();
        idle();
        // Removing empties the container but leaves it in the content, so the same reference can
        // be checked.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void splashCoversTheContentForItsTimeAndFailsWithoutAnAd() {
        start(CONFIG);
        // Counting first means the splash is the child added at that index.
        int children = content().getChildCount();
        UnionSdkUtils.showSplash();
        idle();
        View splash = content().getChildAt(children);
        assertTrue(splash.isShown());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
        assertTrue(sentEvents().contains("union_ad_impression{ID=csj_splash}"));
        // After 3000 ms of main-looper time the splash has taken itself off the screen.
        advance(3000);
        assertNull(splash.getParent());

        // nothing preloaded and the load on demand fails
        CsjSdk.loadError = "no fill";
        // start clears the events, so the list holds only this attempt's outcome. The error ID
        // joins posName and message: csj_splash + "_" + "no fill".
        start(CONFIG);
        UnionSdkUtils.showSplash();
        idle();
        assertEquals(Arrays.asList(AdEventType.SPLASH_FAILED), events);
        assertTrue(sentEvents().contains("union_ad_error{ID=csj_splash_no fill}"));
    }

    @Test
    public void feedShowsAtTheBottomOrAtItsPositionAndMoves() {
        start(CONFIG);
        UnionSdkUtils.showFeed();
        idle();
        ViewGroup feed = atBottom();
        assertNotNull("a feed at the bottom", feed);
        UnionSdkUtils.removeFeed();
        idle();
        assertEquals(0, feed.getChildCount());

        // a new feed asked for at (x, y) is placed there
        UnionSdkUtils.showFeed(300, 150);
        idle();
        // Kept so the next show can be checked to move this same view rather than add a new one.
        View view = feed.getChildAt(0);
        // The requested position is applied as the container's translation, not as a margin.
        assertEquals(300f, feed.getTranslationX(), 0.01f);
        assertEquals(150f, feed.getTranslationY(), 0.01f);
        // asked again while on screen: it moves to (x, y)
        UnionSdkUtils.showFeed(40, 60);
        idle();
        assertTrue(view.isShown());
        assertEquals(40f, feed.getTranslationX(), 0.01f);
        assertEquals(60f, feed.getTranslationY(), 0.01f);
        UnionSdkUtils.removeFeed();
        idle();
    }

    @Test
    public void setsUpFromABuilderWithNoFeedPositions() {
        // Only hands in the Activity and callback; setup is then driven by a builder instead of
        // JSON.
        handIn();
        UnionSdkUtils.UnionSdkBuilder builder = new UnionSdkUtils.UnionSdkBuilder()
                .setContext(activity).setCsjAppId("c1").setCsjAppName("Game").setCsjFeed();
        AdManager.getInstance().setup(activity, builder);
        // With no feed position given, the feed width stays 0.
        assertEquals(0f, AdManager.getInstance().getFeedWidth(), 0);
    }

    private static ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** The container centred at the bottom of the content that shows an ad view, or null. */
    private static ViewGroup atBottom() {
        for (int i = 0; i < content().getChildCount(); i++) {
            View child = content().getChildAt(i);
            // Containers emptied by a remove stay in the content, so a child that is present and
            // shown is required. The cast assumes the content gives its children
            // FrameLayout.LayoutParams.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
                    && ((ViewGroup) child).getChildAt(0).isShown()
                    && ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
                return (ViewGroup) child;
            }
        }
        return null;
    }
}
