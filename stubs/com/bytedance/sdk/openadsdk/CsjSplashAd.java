/*
 * Stand-in for CSJ's ad SDK, which can't be had here: a splash ad. show() covers the container
 * with a plain view for 3 s, then takes it away.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class CsjSplashAd {
    private final Context context;
    private SplashListener listener;

    CsjSplashAd(Context context) {
        this.context = context;
    }

    public void setListener(SplashListener listener) {
        this.listener = listener;
    }

    public void show(ViewGroup container) {
        View view = new View(context);
        view.setBackgroundColor(Color.WHITE);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        CsjSdk.post(listener::onShown, 0);
        CsjSdk.post(() -> {
            container.removeView(view);
            listener.onFinished();
        }, 3000);
    }

    public interface SplashListener {
        void onShown();

        void onFinished();
    }
}
