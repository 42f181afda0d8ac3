package com.bytedance.sdk.openadsdk;

import android.app.Activity;

// SKELETON: to be written
public class TTFullScreenVideoAd {
    public void showFullScreenVideoAd(Activity activity) {
    }
}
