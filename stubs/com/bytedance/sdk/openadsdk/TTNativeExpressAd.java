/*
 * Stand-in for the CSJ ad SDK: an express (SDK-rendered) banner or feed ad. Its view is a
 * FrameLayout; render() answers on the main thread with onRenderSuccess (the slot's accepted size,
 * in dp) or, when TTAdSdk.renderError is set, onRenderFail. A click on the view calls onAdClicked;
 * a click on its child tagged DISLIKE_TAG, the ad's own close button, calls the dislike callback's
 * onSelected. After destroy() nothing more is called back.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class TTNativeExpressAd {
    /** The tag of the close button inside the express view. */
    public static final String DISLIKE_TAG = "tt_dislike";
    /** The interaction type reported with clicks: the real SDK's "opens a landing page". */
    public static final int INTERACTION_TYPE_BROWSER = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AdSlot slot;
    private final FrameLayout view;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = new FrameLayout(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && listener != null) {
                    listener.onAdClicked(view, INTERACTION_TYPE_BROWSER);
                }
            }
        });
        View close = new View(context);
        close.setTag(DISLIKE_TAG);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && dislikeCallback != null) {
                    dislikeCallback.onShow();
                    dislikeCallback.onSelected(0, "不感兴趣", false);
                }
            }
        });
        view.addView(close, new FrameLayout.LayoutParams(40, 40, Gravity.TOP | Gravity.END));
    }

    public View getExpressAdView() {
        return view;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void render() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TTAdSdk.renderError != null) {
                    listener.onRenderFail(view, TTAdSdk.renderError, 107);
                } else {
                    listener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        dislikeCallback = null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
