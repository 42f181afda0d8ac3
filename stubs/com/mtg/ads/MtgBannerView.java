/*
 * Stand-in for MTG's ad SDK: the banner view. A load fills (or fails with MtgSdk.loadError);
 * once on screen the view fetches its content, shown (or a show failure with MtgSdk.loadError).
 * A click on the banner is a click; its close button closes it.
 */
package com.mtg.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class MtgBannerView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private MtgAdListener listener;

    public MtgBannerView(Context context, String unitId) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight(150);
        setOnClickListener(v -> listener.onClicked());
        View close = new View(context);
        close.setBackgroundColor(Color.DKGRAY);
        close.setOnClickListener(v -> listener.onClosed());
        addView(close, new LayoutParams(40, 40, Gravity.TOP | Gravity.END));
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        main.post(() -> {
            if (MtgSdk.loadError != null) {
                listener.onShowFailed(MtgSdk.loadError);
            } else {
                listener.onShown();
            }
        });
    }

    public void destroy() {
        main.removeCallbacksAndMessages(null);
    }
}
