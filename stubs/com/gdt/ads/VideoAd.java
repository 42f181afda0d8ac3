/*
 * Stand-in for GDT's (广点通) ad SDK, which can't be had here: a reward or full-screen video ad.
 * A load fills (or fails with GdtSdk.loadError); a show plays through: shown, completed, closed.
 */
package com.gdt.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;

    public VideoAd(Context context, String posId) {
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

    public void show() {
        main.post(() -> {
            listener.onShown();
            listener.onCompleted();
            listener.onClosed();
        });
    }

    public interface Listener {
        void onLoaded();

        void onLoadFailed(String message);

        void onShown();

        void onClicked();

        void onCompleted();

        void onClosed();
    }
}
