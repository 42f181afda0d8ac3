/*
 * Sends analytics events for one ad display, each tagged with its placement name: start, success
 * with elapsed time, and failure. Subclasses supply the rest of AdCallback, and onRefresh is an
 * empty hook they may override.
 */
package com.mellador.unionsdk.ad;

import android.os.SystemClock;

import com.mellador.unionsdk.interfaces.AdCallback;
import com.mellador.unionsdk.utils.EventTracker;

/**
 * 一次广告展示的回调，上报展示开始、成功(含耗时)和失败
 */
public abstract class AdShowCallback implements AdCallback {
    private final String typeName;
    /**
     * An SystemClock.uptimeMillis value taken by the caller; with time 10000 and the ad shown at
     * 12500, ad_show_success carries 2500.
     */
    private final long time;

    public AdShowCallback(String typeName, long time) {
        this.typeName = typeName;
        this.time = time;
    }

    public void onStart() {
        new EventTracker.EventBuilder("ad_show_start").put("Placement", typeName).build().send();
    }

    @Override
    public void onAdShow(String posId, String posName) {
        new EventTracker.EventBuilder("ad_show_success").put("Placement", typeName)
                .setValue(SystemClock.uptimeMillis() - time).build().send();
    }

    @Override
    public void onAdFail(String posId, String posName) {
        new EventTracker.EventBuilder("ad_show_fail").put("Placement", typeName).build().send();
    }

    public void onRefresh() {
    }
}
