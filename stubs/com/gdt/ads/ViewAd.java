/*
 * Stand-in for GDT's (广点通) ad SDK, which can't be had here: an ad shown as a view (banner,
 * feed). A load fills (or fails with GdtSdk.loadError); the view fetches its content when shown,
 * so a show fails too while loadError is set. Tapping the view is a click, its close box closes it.
 */
package com.gdt.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewAd {
    final Handler main = new Handler(Looper.getMainLooper());
    private final FrameLayout view;
    private Listener listener;

    /** width and height are layout sizes in px (or MATCH_PARENT / WRAP_CONTENT). */
    public ViewAd(Context context, String posId, int width, int height) {
        view = new FrameLayout(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        view.setBackgroundColor(Color.rgb(18, 150, 219));
        view.setMinimumHeight(150);
        view.setOnClickListener(v -> listener.onClicked());
        View closeBox = new View(context);
        closeBox.setBackgroundColor(Color.WHITE);
        closeBox.setLayoutParams(new FrameLayout.LayoutParams(40, 40, Gravity.TOP | Gravity.END));
        closeBox.setOnClickListener(v -> close());
        view.addView(closeBox);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            if (GdtSdk.loadError != null) {
                listener.onLoadFailed(GdtSdk.loadError);
            } else {
                listener.onLoaded();
            }
        });
    }

    /** Puts the view into container and fetches its content. */
    public void show(ViewGroup container) {
        container.addView(view);
        main.post(() -> {
            if (GdtSdk.loadError != null) {
                listener.onShowFailed(GdtSdk.loadError);
            } else {
                listener.onShown();
            }
        });
    }

    /** Removes the view from its container. */
    public void destroy() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    void close() {
        if (view.getParent() != null) {
            destroy();
            listener.onClosed();
        }
    }

    public interface Listener {
        void onLoaded();

        void onLoadFailed(String message);

        void onShown();

        void onShowFailed(String message);

        void onClicked();

        void onClosed();
    }
}
