/*
 * Runnable meant to be scheduled for when an ad request runs too long. When it runs and
 * setShowing(true) has not been called, it sets timedOut, sends ad_timeout and, unless a subclass
 * overrides needsAudioFocus to return false, abandons audio focus.
 */
package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.utils.AudioFocusManager;
import com.mellador.unionsdk.utils.EventTracker;

/**
 * 广告请求超时任务
 */
public class AdTimeoutTask implements Runnable {
    private final String typeName;
    /**
     * Public and volatile, so code on another thread can check it after run has fired.
     */
    public volatile boolean timedOut;
    private volatile boolean showing;

    public AdTimeoutTask(String typeName) {
        this.typeName = typeName;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Subclasses return false to keep audio focus on timeout.
     */
    protected boolean needsAudioFocus() {
        return true;
    }

    public void onTimeout() {
        timedOut = true;
        new EventTracker.EventBuilder("ad_timeout").put("Placement", typeName).build().send();
        if (needsAudioFocus()) {
            AudioFocusManager.getInstance().abandonFocus();
        }
    }

    @Override
    public void run() {
        // 广告正在展示时不算超时
        if (showing) {
            return;
        }
        onTimeout();
    }
}
