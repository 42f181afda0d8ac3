/*
 * Loads ads for every platform of one placement and hands the next platform that fills to each
 * request waiting on it. Construction and each waitForPlatform call run refresh, which walks every
 * level of the placement's hierarchy and asks the AdManager singleton to load each platform:
 * banners through loadBanner, other types through loadAd with the platform's base price. The queue
 * passes itself as the load callback, so a successful completion releases every waiting request,
 * while a failed one leaves them waiting.
 */
package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.interfaces.AdLoadCallback;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Platform;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位的平台队列：为每个平台加载广告，有平台填充时交给等待中的请求
 */
public class PlatformQueue implements AdLoadCallback {
    public interface QueueCallback {
        void onPlatformReady(Platform platform);
    }

    private final AdSdk.AdType type;
    private final Game.PosInfo pos;
    private final List<QueueCallback> waiting = new ArrayList<>();

    public PlatformQueue(AdSdk.AdType type, Game.PosInfo pos) {
        this.type = type;
        this.pos = pos;
        refresh();
    }

    public void refresh() {
        // With no placement or no levels nothing loads, and the queue only serves as a load
        // callback.
        if (pos == null || pos.hierarchies == null) {
            return;
        }
        for (List<Platform> level : pos.hierarchies) {
            for (Platform platform : level) {
                if (type == AdSdk.AdType.banner) {
                    AdManager.getInstance().loadBanner(platform.type, type, platform, this);
                } else {
                    AdManager.getInstance().loadAd(platform.type, type, platform, this, platform.basePrice);
                }
            }
        }
    }

    public synchronized void waitForPlatform(QueueCallback callback) {
        waiting.add(callback);
        refresh();
    }

    @Override
    public void onLoadComplete(Platform platform, boolean isLoadfailed) {
        if (isLoadfailed) {
            return;
        }
        List<QueueCallback> ready;
        // The list is copied and cleared under the lock and the callbacks run after it is
        // released, so a callback that calls waitForPlatform again joins a fresh list instead of
        // changing the one being iterated.
        synchronized (this) {
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (QueueCallback callback : ready) {
            callback.onPlatformReady(platform);
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadSuccess(Platform platform) {
    }
}
