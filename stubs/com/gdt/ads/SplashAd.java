/*
 * Stand-in for GDT's (广点通) ad SDK, which can't be had here: the splash ad, a full-size view ad
 * that closes itself when its 3 s countdown ends.
 */
package com.gdt.ads;

import android.content.Context;
import android.view.ViewGroup;

public class SplashAd extends ViewAd {
    public SplashAd(Context context, String posId) {
        super(context, posId, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void show(ViewGroup container) {
        super.show(container);
        main.postDelayed(this::close, 3000);
    }
}
