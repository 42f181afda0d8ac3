/*
 * Checks MTG banner, reward video and interstitial through UnionSdkUtils, plus splash loading
 * driven directly through AdManager, because the config gives MTG no splash placement. Banners are
 * found by walking the content tree for a shown MtgBannerView, not by container index. The
 * statistics lines are matched in full, including the ad_t label and placement. MtgSdk.loadError
 * is static with no @After reset, so the failure test clears it right after its show.
 */
package com.mellador.unionsdk;

import android.view.View;
import android.view.ViewGroup;

import com.mtg.ads.MtgBannerView;
import com.mtg.ads.MtgSdk;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.ad.AdSdk;
import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AdEventType;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MtgAdsTest extends SdkTestBase {
    private static String config(String id, String key) {
        // Gives posIds such as mtg-banner and posNames such as mtg_banner.
        return vendor("mtg", "\"appId\":\"" + id + "\",\"appKey\":\"" + key + "\"", "banner", "interstitial", "rewardVideo");
    }

    /** MTG banners the user can see in the Activity's content. */
    private static int banners(View view) {
        if (view instanceof MtgBannerView) {
            // isShown needs the view and all its ancestors visible and attached, so a banner in a
            // hidden or detached container is not counted.
            return view.isShown() ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += banners(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    private static int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so n matches give n + 1 pieces even
        // at the end. For example, "x,y," split on "," gives 3 pieces, so the count is 2. part is
        // taken as a regular expression.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void showsAndRemovesBanner() {
        start(config("m1", "k1"));
        UnionSdkUtils.showBanner();
        idle();
        assertEquals(1, banners(activity.findViewById(android.R.id.content)));
        String sent = sentEvents();
        assertTrue(sent, sent.contains("mtg_ad_impression{ID=mtg_banner}"));
        assertTrue(sent, sent.contains("ad_impression(广告展示){ad_t=banner, unitId=mtg-banner, placement=MTG}"));

        UnionSdkUtils.removeBanner();
        idle();
        assertEquals(0, banners(activity.findViewById(android.R.id.content)));
    }

    @Test
    public void failedBannerMakesAdManagerChooseAgain() {
        start(config("m1", "k1"));
        sentEvents();
        MtgSdk.loadError = "no fill";
        UnionSdkUtils.showBanner();
        idle();
        // Reset straight after the failed show so the remove below and later methods load
        // normally.
        MtgSdk.loadError = null;
        String sent = sentEvents();
        assertEquals(sent, 0, banners(activity.findViewById(android.R.id.content)));
        assertTrue(sent, sent.contains("mtg_ad_error{ID=mtg_banner_no fill}"));
        // 选了MTG，失败后又选了一次
        assertEquals(sent, 2, count(sent, "ad_cache_check"));
        UnionSdkUtils.removeBanner();
        idle();
    }

    @Test
    public void showsRewardVideo() {
        start(config("m1", "k1"));
        UnionSdkUtils.showRewardVideo();
        idle();
        assertEquals(Arrays.asList(AdEventType.REWARD_VIDEO_SHOW, AdEventType.REWARD_VIDEO_COMPLETE, AdEventType.REWARD_VIDEO_CLOSE), events);
        String sent = sentEvents();
        for (String event : new String[]{"mtg_ad_show{ID=mtg_rewardVideo}", "mtg_ad_impression{ID=mtg_rewardVideo}",
                "mtg_ad_reward_done{ID=mtg_rewardVideo}", "ad_impression(广告展示){ad_t=激励视频, unitId=mtg-rewardVideo, placement=MTG}"}) {
            assertTrue(event, sent.contains(event));
        }
    }

    @Test
    public void showsInterstitial() {
        start(config("m1", "k1"));
        UnionSdkUtils.showInterstitial();
        idle();
        assertEquals(Arrays.asList(AdEventType.INTERSTITIAL_SHOW, AdEventType.INTERSTITIAL_CLOSE), events);
        String sent = sentEvents();
        assertTrue(sent, sent.contains("mtg_ad_show{ID=mtg_interstitial}"));
        assertTrue(sent, sent.contains("mtg_ad_impression{ID=mtg_interstitial}"));
        assertTrue(sent, sent.contains("ad_impression(广告展示){ad_t=全屏视频, unitId=mtg-interstitial, placement=MTG}"));
    }

    @Test
    public void preloadsAndLoadsSplash() {
        start(config("m1", "k1"));
        // Built by hand with the vendor value, posId and posName, because the config has no MTG
        // splash.
        Platform platform = new Platform(AdSdk.AdVendor.mtg.getValue(), "mtg-splash", "mtg_splash");
        final List<Boolean> failed = new ArrayList<>();
        AdLoadCallback callback = new AdLoadCallback() {
            @Override
            public void onLoadComplete(Platform platform, boolean isLoadfailed) {
                failed.add(isLoadfailed);
            }

            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess(Platform platform) {
            }
        };
        // Preloads, then loads again through the generic path with the last argument 0; each
        // reports completion once, hence two false entries.
        AdManager.getInstance().loadMtg(AdSdk.AdVendor.mtg.getValue(), AdSdk.AdType.splash, platform, callback);
        AdManager.getInstance().loadAd(AdSdk.AdVendor.mtg.getValue(), AdSdk.AdType.splash, platform, callback, 0);
        idle();
        assertEquals(Arrays.asList(false, false), failed);
        assertTrue(AdManager.getInstance().getCachedCount(platform, AdSdk.AdType.splash) > 0);
        assertTrue(sentEvents().contains("mtg_ad_fill{ID=mtg_splash}"));
    }

    @Test
    public void secondInitReachesSdk() {
        start(config("m1", "k1"));
        // Unlike start, this re-initialises without handing in the Activity or callback again, so
        // those from the first start stay.
        UnionSdkUtils.init(config("m2", "k2"));
        UnionSdkUtils.initAdv();
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MtgSdk");
        assertEquals("init m2 k2", logs.get(logs.size() - 1).msg);
    }
}
