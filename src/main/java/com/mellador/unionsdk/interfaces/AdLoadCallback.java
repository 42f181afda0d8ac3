/*
 * Load progress a queue or caller hears: start, success, and a completion flagged when the load
 * failed.
 */
package com.mellador.unionsdk.interfaces;

import com.mellador.unionsdk.model.Platform;

/**
 * 广告加载回调
 */
public interface AdLoadCallback {
    void onLoadComplete(Platform platform, boolean isLoadfailed);

    void onLoadStart();

    void onLoadSuccess(Platform platform);
}
