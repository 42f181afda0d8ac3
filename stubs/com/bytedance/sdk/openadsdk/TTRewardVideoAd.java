package com.bytedance.sdk.openadsdk;

import android.app.Activity;

// SKELETON: to be written
public class TTRewardVideoAd {
    public void showRewardVideoAd(Activity activity) {
    }
}
