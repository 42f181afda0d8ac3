/*
 * Stand-in for CSJ's ad SDK, which can't be had here: a banner or feed ad. render() hands a
 * plain view to the listener on the main thread; a click on it is reported.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class TTNativeExpressAd {
    private final Context context;
    private RenderListener listener;

    TTNativeExpressAd(Context context) {
        this.context = context;
    }

    public void setRenderListener(RenderListener listener) {
        this.listener = listener;
    }

    public void render() {
        CsjSdk.post(() -> {
            View view = new View(context);
            view.setBackgroundColor(Color.GRAY);
            view.setMinimumHeight(100);
            view.setOnClickListener(v -> listener.onClicked());
            listener.onRendered(view);
        }, 0);
    }

    public void destroy() {
    }

    public interface RenderListener {
        void onRendered(View view);

        void onClicked();
    }
}
