/*
 * Builds one config with a KS and a Klein section, each with reward video and interstitial
 * placements. It then checks which vendor serves a show by the prefix of its statistics lines: ks_
 * or klein_. KsSdk.loadError is static and has no @After reset, so each test sets it before start.
 * The tests that expect KS to serve clear it, and the fallback tests set it so KS preloads fail.
 * Event codes are compared as the printed form of the callback list.
 */
package com.mellador.unionsdk;

import com.ks.ads.KsSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * KS and Klein in one config: AdManager picks KS first, and Klein when KS has nothing cached.
 */
public class KsKleinAdsTest extends SdkTestBase {

    private static String config(String ksId, String kleinId) {
        String ks = vendor("ks", "\"appId\":\"" + ksId + "\",\"appName\":\"Game\"", "rewardVideo", "interstitial");
        String klein = vendor("klein", "\"appId\":\"" + kleinId + "\"", "rewardVideo", "interstitial");
        // Both strings end with "}}". Dropping the KS config's last brace leaves its section
        // closed. Appending from "klein" onward drops Klein's own unionSdkAppId and supplies the
        // closing braces, giving {"unionSdkAppId":"u1","ks":{...},"klein":{...}}.
        return ks.substring(0, ks.length() - 1) + "," + klein.substring(klein.indexOf("\"klein\""));
    }

    private static void assertSent(String... parts) {
        String sent = sentEvents();
        // Checks presence only; the order in which the parts were sent is not checked.
        for (String part : parts) {
            assertTrue(part + " in " + sent, sent.contains(part));
        }
    }

    /** KS loads fail, so after one show (KS's cached ad or Klein's) only Klein has an ad. */
    private void startWithKsFailing() {
        // Set before start, so the preloads made during start already fail.
        KsSdk.loadError = "no fill";
        start(config("k1", "l1"));
    }

    @Test
    public void ksRewardVideo() {
        // A failing test method may have left the static error set.
        KsSdk.loadError = null;
        start(config("k1", "l1"));
        UnionSdkUtils.showRewardVideo();
        idle();
        assertEquals("[3, 4, 5]", events.toString());
        assertSent("ks_ad_show{ID=ks_rewardVideo}", "ks_ad_impression{ID=ks_rewardVideo}",
                "ks_ad_reward_done{ID=ks_rewardVideo}", "ad_impression(广告展示){", "unitId=ks-rewardVideo");
    }

    @Test
    public void ksInterstitial() {
        KsSdk.loadError = null;
        start(config("k1", "l1"));
        UnionSdkUtils.showInterstitial();
        idle();
        assertEquals("[7, 8]", events.toString());
        assertSent("ks_ad_show{ID=ks_interstitial}", "ks_ad_impression{ID=ks_interstitial}",
                "ad_impression(广告展示){", "unitId=ks-interstitial");
    }

    @Test
    public void kleinRewardVideoWhenKsFails() {
        startWithKsFailing();
        UnionSdkUtils.showRewardVideo();
        idle();
        // The first show uses up whichever ad was cached, so only the second show is checked.
        events.clear();
        UnionSdkUtils.showRewardVideo();
        idle();
        assertEquals("[3, 4, 5]", events.toString());
        assertSent("ks_ad_error{ID=ks_rewardVideo_no fill}", "klein_ad_show{ID=klein_rewardVideo}",
                "klein_ad_impression{ID=klein_rewardVideo}", "klein_ad_reward_done{ID=klein_rewardVideo}",
                "unitId=klein-rewardVideo");
    }

    @Test
    public void kleinInterstitialWhenKsFails() {
        startWithKsFailing();
        UnionSdkUtils.showInterstitial();
        idle();
        events.clear();
        UnionSdkUtils.showInterstitial();
        idle();
        assertEquals("[7, 8]", events.toString());
        assertSent("ks_ad_error{ID=ks_interstitial_no fill}", "klein_ad_show{ID=klein_interstitial}",
                "klein_ad_impression{ID=klein_interstitial}", "unitId=klein-interstitial");
    }

    @Test
    public void secondInitRestartsBothSdks() {
        start(config("k1", "l1"));
        start(config("k2", "l2"));
        assertEquals("start k2 Game", last("KsSdk"));
        assertEquals("init l2", last("KleinAds"));
    }

    /**
     * Throws if nothing was logged under the tag, since get(-1) is out of range.
     */
    private static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }
}
