package com.mellador.unionsdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.ad.AdSdk;
import com.mellador.unionsdk.ad.BaseExpressAdManager;
import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AdEventType;
import com.mellador.unionsdk.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The CSJ (Pangle) ads over the SDK stand-in, driven as a host app drives them, with a config
 * that has only CSJ positions. Each test starts from a fresh init of the same config, so every
 * position has one preloaded ad; a test that puts a banner or feed on screen takes it off again.
 */
public class CsjAdsTest extends SdkTestBase {
    private static final String CONFIG = vendor("csj", "\"appId\":\"c1\",\"appName\":\"Game\"",
            "banner", "splash", "rewardVideo", "interstitial", "feed");

    private final AudioManager.OnAudioFocusChangeListener otherListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /** How much of sentEvents() earlier checks have read. */
    private int seen;

    @Before
    public void setUp() {
        start(CONFIG);
        seen = sentEvents().length();
    }

    @After
    public void tearDown() {
        TTAdSdk.loadError = null;
        TTAdSdk.renderError = null;
    }

    @Test
    public void sdkStartsWithTheAppIdAndIsStartedAgainOnANewConfig() {
        assertTrue(sdkLog(), sdkLog().contains("init c1 Game"));
        start(vendor("csj", "\"appId\":\"c2\",\"appName\":\"Other\"", "rewardVideo"));
        assertTrue(sdkLog(), sdkLog().contains("init c2 Other"));
    }

    @Test
    public void rewardVideoShowsRewardsClosesAndReloads() {
        ShadowAudioManager audio = audio();
        UnionSdkUtils.showRewardVideo();
        // the request itself: focus is taken before the video shows
        shadowOf(Looper.getMainLooper()).runOneTask();
        AudioManager.OnAudioFocusChangeListener taken = audio.getLastAudioFocusRequest().listener;
        assertNotSame(otherListener, taken);
        assertSame(otherListener, audio.getLastAbandonedAudioFocusListener());
        idle();
        assertEquals(Arrays.asList(AdEventType.REWARD_VIDEO_SHOW, AdEventType.REWARD_VIDEO_COMPLETE,
                AdEventType.REWARD_VIDEO_CLOSE), events);
        assertSame(taken, audio.getLastAbandonedAudioFocusListener());
        String sent = sent();
        assertTrue(sent, sent.contains("union_ad_show{ID=csj_rewardVideo}"));
        assertTrue(sent, sent.contains("union_ad_impression{ID=csj_rewardVideo}"));
        assertTrue(sent, sent.contains("union_ad_reward_done{ID=csj_rewardVideo}"));
        assertTrue(sent, sent.contains("ad_impression(广告展示)") && sent.contains("unitId=csj-rewardVideo"));
        // the placement loads its next ad after the show
        assertEquals(sent, 1, count(sent, "union_ad_request{ID=csj_rewardVideo}"));
        assertTrue(sent, sent.indexOf("union_ad_request{ID=csj_rewardVideo}") > sent.indexOf("union_ad_show{ID=csj_rewardVideo}"));
        assertTrue(sent, sent.indexOf("union_ad_fill{ID=csj_rewardVideo}") > sent.indexOf("union_ad_request{ID=csj_rewardVideo}"));
        assertEquals(1, cached(AdSdk.AdType.rewardVideo, "csj-rewardVideo"));
    }

    @Test
    public void interstitialShowsTheFullScreenVideoAndReloads() {
        ShadowAudioManager audio = audio();
        UnionSdkUtils.showInterstitial();
        shadowOf(Looper.getMainLooper()).runOneTask();
        AudioManager.OnAudioFocusChangeListener taken = audio.getLastAudioFocusRequest().listener;
        assertNotSame(otherListener, taken);
        assertSame(otherListener, audio.getLastAbandonedAudioFocusListener());
        idle();
        assertEquals(Arrays.asList(AdEventType.INTERSTITIAL_SHOW, AdEventType.INTERSTITIAL_CLOSE), events);
        assertSame(taken, audio.getLastAbandonedAudioFocusListener());
        String sent = sent();
        assertTrue(sent, sent.contains("union_ad_show{ID=csj_interstitial}"));
        assertTrue(sent, sent.contains("union_ad_impression{ID=csj_interstitial}"));
        assertEquals(sent, 1, count(sent, "union_ad_request{ID=csj_interstitial}"));
        assertTrue(sent, sent.indexOf("union_ad_request{ID=csj_interstitial}") > sent.indexOf("union_ad_show{ID=csj_interstitial}"));
        assertTrue(sent, sent.contains("union_ad_fill{ID=csj_interstitial}"));
        assertEquals(1, cached(AdSdk.AdType.interstitial, "csj-interstitial"));
    }

    @Test
    public void failedVideoLoadReportsTheError() {
        TTAdSdk.loadError = "no fill";
        final List<Boolean> results = new ArrayList<>();
        Platform platform = new Platform(AdSdk.AdVendor.csj.getValue(), "csj-new", "csj_new");
        AdManager.getInstance().loadAd(platform.type, AdSdk.AdType.rewardVideo, platform, recordLoad(results), 0);
        idle();
        assertEquals(Arrays.asList(true), results);
        String sent = sent();
        assertTrue(sent, sent.contains("union_ad_request{ID=csj_new}"));
        assertTrue(sent, sent.contains("union_ad_error{ID=csj_new_no fill}"));
        assertFalse(sent, sent.contains("union_ad_fill{ID=csj_new}"));
        assertEquals(0, cached(AdSdk.AdType.rewardVideo, "csj-new"));
    }

    @Test
    public void bannerShowsAtTheBottomAndIsDestroyedOnRemove() throws Exception {
        UnionSdkUtils.showBanner();
        idle();
        TTNativeExpressAd ad = (TTNativeExpressAd) field("ttBannerAd");
        assertNotNull(ad);
        View view = ad.getExpressAdView();
        ViewGroup container = (ViewGroup) view.getParent();
        assertNotNull("the banner view is on screen", container);
        assertSame(content(), container.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(view.isShown());
        String sent = sent();
        assertTrue(sent, sent.contains("union_ad_show{ID=csj_banner}"));
        assertTrue(sent, sent.contains("union_ad_impression{ID=csj_banner}"));
        assertTrue(sent, sent.contains("ad_impression(广告展示)") && sent.contains("unitId=csj-banner"));

        view.performClick();
        assertTrue(sent().contains("union_ad_click{ID=csj_banner}"));

        UnionSdkUtils.removeBanner();
        idle();
        assertNull(view.getParent());
        assertEquals(0, container.getChildCount());
        assertTrue(ad.isDestroyed());
        assertNull(field("ttBannerAd"));
        // the next banner is loaded for the next show
        sent = sent();
        assertTrue(sent, sent.contains("union_ad_request{ID=csj_banner}"));
        assertTrue(sent, sent.contains("union_ad_fill{ID=csj_banner}"));
        assertEquals(1, cached(AdSdk.AdType.banner, "csj-banner"));
    }

    @Test
    public void bannerIsHiddenWithoutDestroyAndGoesWhenTheUserClosesIt() throws Exception {
        UnionSdkUtils.showBanner();
        idle();
        TTNativeExpressAd ad = (TTNativeExpressAd) field("ttBannerAd");
        View view = ad.getExpressAdView();
        ViewGroup container = (ViewGroup) view.getParent();

        // a close without destroy only hides it
        csj().closeBanner("csj-banner", "csj_banner", false);
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(view.isShown());
        assertFalse(ad.isDestroyed());

        // the SDK's own close button takes it away as a close with destroy does
        csj().displayBanner(recordShow(new ArrayList<String>()), "csj-banner", "csj_banner");
        assertTrue(view.isShown());
        view.findViewWithTag(TTNativeExpressAd.DISLIKE_TAG).performClick();
        assertNull(view.getParent());
        assertTrue(ad.isDestroyed());
        assertNull(field("ttBannerAd"));
        assertEquals(0, cached(AdSdk.AdType.banner, "csj-banner"));
        UnionSdkUtils.removeBanner();
        idle();
    }

    @Test
    public void bannerThatFailsToRenderIsReportedAndDropped() throws Exception {
        Platform platform = new Platform(AdSdk.AdVendor.csj.getValue(), "csj-banner2", "csj_banner2");
        csj().loadBannerAd(platform, recordLoad(new ArrayList<Boolean>()), 0);
        idle();
        TTAdSdk.renderError = "render failed";
        List<String> shows = new ArrayList<>();
        csj().displayBanner(recordShow(shows), "csj-banner2", "csj_banner2");
        idle();
        assertEquals(Arrays.asList("fail csj_banner2"), shows);
        assertNull(field("ttBannerAd"));
        assertEquals(0, cached(AdSdk.AdType.banner, "csj-banner2"));
        assertTrue(sent().contains("union_ad_error{ID=csj_banner2_render failed}"));
    }

    @Test
    public void splashShowsOverTheContentGoesWhenItEndsAndAFailedLoadPostsSplashFailed() {
        UnionSdkUtils.showSplash();
        idle();
        View skip = content().findViewWithTag(TTSplashAd.SKIP_TAG);
        assertNotNull("the splash is on screen", skip);
        assertTrue(skip.isShown());
        String sent = sent();
        assertTrue(sent, sent.contains("union_ad_show{ID=csj_splash}"));
        assertTrue(sent, sent.contains("union_ad_impression{ID=csj_splash}"));
        assertTrue(sent, sent.contains("ad_show_success{Placement=开屏"));

        advance(TTSplashAd.COUNTDOWN_MS);
        assertNull("the splash is gone once it times over", content().findViewWithTag(TTSplashAd.SKIP_TAG));
        assertTrue(events.toString(), events.isEmpty());

        // with nothing preloaded, the splash is loaded on demand; that load fails
        TTAdSdk.loadError = "no fill";
        UnionSdkUtils.showSplash();
        idle();
        assertEquals(Arrays.asList(AdEventType.SPLASH_FAILED), events);
        sent = sent();
        assertTrue(sent, sent.contains("union_ad_request{ID=csj_splash}"));
        assertTrue(sent, sent.contains("union_ad_error{ID=csj_splash_no fill}"));
    }

    @Test
    public void splashSkippedByTheUserIsTakenAwayAndClosed() {
        Platform platform = new Platform(AdSdk.AdVendor.csj.getValue(), "csj-splash2", "csj_splash2");
        List<Boolean> loads = new ArrayList<>();
        AdManager.getInstance().loadAd(platform.type, AdSdk.AdType.splash, platform, recordLoad(loads), 0);
        idle();
        assertEquals(Arrays.asList(false), loads);
        List<String> shows = new ArrayList<>();
        csj().displaySplash(recordShow(shows), "csj-splash2", "csj_splash2");
        idle();
        assertEquals(Arrays.asList("show csj_splash2"), shows);
        View skip = content().findViewWithTag(TTSplashAd.SKIP_TAG);
        ((View) skip.getParent()).performClick();
        assertTrue(sent().contains("union_ad_click{ID=csj_splash2}"));
        skip.performClick();
        assertEquals(Arrays.asList("show csj_splash2", "close csj_splash2"), shows);
        assertNull(content().findViewWithTag(TTSplashAd.SKIP_TAG));
        // nothing is left pending: a second show fails
        csj().displaySplash(recordShow(shows), "csj-splash2", "csj_splash2");
        assertEquals("fail csj_splash2", shows.get(shows.size() - 1));
    }

    @Test
    public void feedShowsAtTheBottomThenAtTheGivenPositionAndIsDestroyedOnRemove() throws Exception {
        UnionSdkUtils.showFeed();
        idle();
        TTNativeExpressAd ad = (TTNativeExpressAd) field("ttFeedAd");
        assertNotNull(ad);
        View view = ad.getExpressAdView();
        ViewGroup container = (ViewGroup) view.getParent();
        assertNotNull("the feed view is on screen", container);
        assertSame(content(), container.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().width);
        assertTrue(view.isShown());
        String sent = sent();
        assertTrue(sent, sent.contains("union_ad_show{ID=csj_feed}"));
        assertTrue(sent, sent.contains("union_ad_impression{ID=csj_feed}"));

        // shown again while on screen: it moves to the given position
        UnionSdkUtils.showFeed(120, 340);
        idle();
        assertSame(container, view.getParent());
        assertEquals(0, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(120f, container.getX(), 0.01f);
        assertEquals(340f, container.getY(), 0.01f);
        assertTrue(view.isShown());

        UnionSdkUtils.removeFeed();
        idle();
        assertNull(view.getParent());
        assertTrue(ad.isDestroyed());
        assertNull(field("ttFeedAd"));
        sent = sent();
        assertTrue(sent, sent.contains("union_ad_request{ID=csj_feed}"));
        assertTrue(sent, sent.contains("union_ad_fill{ID=csj_feed}"));

        // a fresh feed shown with a size: that size, centred at the bottom again
        UnionSdkUtils.showFeed(300, 150);
        idle();
        TTNativeExpressAd next = (TTNativeExpressAd) field("ttFeedAd");
        assertNotSame(ad, next);
        View nextView = next.getExpressAdView();
        assertSame(container, nextView.getParent());
        assertEquals(300, nextView.getLayoutParams().width);
        assertEquals(150, nextView.getLayoutParams().height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(0f, container.getTranslationX(), 0.01f);
        assertTrue(nextView.isShown());

        // a close without destroy only hides it
        csj().closeFeed("csj-feed", "csj_feed", false);
        assertFalse(nextView.isShown());
        assertFalse(next.isDestroyed());
        UnionSdkUtils.removeFeed();
        idle();
        assertTrue(next.isDestroyed());
    }

    @Test
    public void feedShowWithNothingPreloadedFails() {
        List<String> shows = new ArrayList<>();
        csj().displayFeed(recordShow(shows), "csj-none", 0, 0, "csj_none");
        assertEquals(Arrays.asList("fail csj-none"), shows);
    }

    // ---------------------------------------------------------------- helpers

    /** The statistics events sent since the last look. */
    private String sent() {
        String all = sentEvents();
        String fresh = all.substring(seen);
        seen = all.length();
        return fresh;
    }

    private static int count(String text, String word) {
        return text.split(java.util.regex.Pattern.quote(word), -1).length - 1;
    }

    private static ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private static String sdkLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTAdSdk")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** The AudioManager's shadow, with a request and an abandon by another listener made last. */
    private ShadowAudioManager audio() {
        AudioManager manager = (AudioManager) Utils.getContext().getSystemService(Context.AUDIO_SERVICE);
        manager.requestAudioFocus(otherListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        manager.abandonAudioFocus(otherListener);
        ShadowAudioManager shadow = shadowOf(manager);
        assertSame(otherListener, shadow.getLastAudioFocusRequest().listener);
        return shadow;
    }

    private static BaseExpressAdManager csj() {
        try {
            Field f = AdManager.class.getDeclaredField("csjProvider");
            f.setAccessible(true);
            return (BaseExpressAdManager) f.get(AdManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of the CSJ manager that ExpressAdManager works with, e.g. "ttBannerAd". */
    private static Object field(String name) throws Exception {
        Field f = BaseExpressAdManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(csj());
    }

    private static int cached(AdSdk.AdType type, String posId) {
        return csj().getCachedAdCount(posId, type);
    }

    private static AdLoadCallback recordLoad(final List<Boolean> results) {
        return new AdLoadCallback() {
            @Override
            public void onLoadComplete(Platform platform, boolean isLoadfailed) {
                results.add(isLoadfailed);
            }

            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess(Platform platform) {
            }
        };
    }

    private static AdCallback recordShow(final List<String> calls) {
        return new AdCallback() {
            @Override
            public void onAdShow(String posId, String posName) {
                calls.add("show " + posName);
            }

            @Override
            public void onAdFail(String posId, String posName) {
                calls.add("fail " + posName);
            }

            @Override
            public void onAdClose(String posId, String posName) {
                calls.add("close " + posName);
            }
        };
    }
}
