package com.bytedance.sdk.openadsdk;

// SKELETON: to be written
public class TTNativeExpressAd {
    public void render() {
    }

    public void destroy() {
    }
}
