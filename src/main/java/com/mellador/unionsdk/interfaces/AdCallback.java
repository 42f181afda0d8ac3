/*
 * Display callbacks that report a show, a failure or a close, each with the placement's id and
 * name.
 */
package com.mellador.unionsdk.interfaces;

/**
 * 广告展示回调
 */
public interface AdCallback {
    void onAdShow(String posId, String posName);

    void onAdFail(String posId, String posName);

    void onAdClose(String posId, String posName);
}
