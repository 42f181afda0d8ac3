/*
 * Stand-in for MTG's ad SDK: the callbacks of every MTG ad. Override what you need.
 */
package com.mtg.ads;

public abstract class MtgAdListener {
    public void onLoaded() {
    }

    public void onLoadFailed(String message) {
    }

    public void onShown() {
    }

    public void onShowFailed(String message) {
    }

    public void onClicked() {
    }

    public void onRewarded() {
    }

    public void onClosed() {
    }
}
