/*
 * Stand-in for MTG's ad SDK: the splash ad. A load fills (or fails with MtgSdk.loadError); a
 * show puts a full-size view over the given container, shown, then closed and removed.
 */
package com.mtg.ads;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class MtgSplashAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private MtgAdListener listener;

    public MtgSplashAd(String unitId) {
    }

    public void setListener(MtgAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            if (MtgSdk.loadError != null) {
                listener.onLoadFailed(MtgSdk.loadError);
            } else {
                listener.onLoaded();
            }
        });
    }

    public void show(ViewGroup container) {
        View view = new View(container.getContext());
        view.setBackgroundColor(Color.WHITE);
        view.setOnClickListener(v -> listener.onClicked());
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.post(() -> {
            listener.onShown();
            container.removeView(view);
            listener.onClosed();
        });
    }
}
