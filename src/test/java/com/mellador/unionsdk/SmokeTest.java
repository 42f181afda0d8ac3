package com.mellador.unionsdk;

import com.mellador.unionsdk.utils.AdEventType;
import org.junit.Test;
import static org.junit.Assert.*;

public class SmokeTest extends SdkTestBase {
    @Test
    public void initCompletes() {
        activity = null;
        if (activity == null) {
            activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        }
        com.mellador.unionsdk.utils.Utils.init(activity);
        UnionSdkUtils.getInstance().registerCallback(events::add);
        UnionSdkUtils.init(vendor("baidu", "\"appId\":\"b1\"", "rewardVideo", "interstitial"));
        UnionSdkUtils.initAdv();
        idle();
        assertTrue(events.toString(), events.contains(AdEventType.INIT_COMPLETE));
        events.clear();
        UnionSdkUtils.showRewardVideo();
        idle();
        assertEquals("[3, 4, 5]", events.toString());
        System.out.println(sentEvents());
    }
}
