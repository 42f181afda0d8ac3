package com.mellador.unionsdk.i;

/**
 * 宿主应用注册的事件回调，参数为 AdEventType 中的事件类型
 */
public interface UnionAdCallback {
    /**
     * eventType is one of the AdEventType constants. Utils.postEvent delivers it on the main
     * thread.
     */
    void onAdEvent(int eventType);
}
