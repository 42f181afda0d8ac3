/*
 * Mutable per-platform state within a placement: vendor type, ids, prices, and the show counters
 * and timing that decide whether a platform is skipped, such as repellingTime with lastTime, limit
 * against adShowCount, and lastShowFail.
 */
package com.mellador.unionsdk.model;

/**
 * 广告位下的一个平台
 */
public class Platform {
    public int type;
    public String posId;
    public String posName;
    public String name;
    public int basePrice;
    public int biddingPrice;
    public int failCount;
    public int repellingTime;
    public int adShowCount;
    public int limit;
    public int hierarchy;
    public int sortInt;
    public int impression_time_limit;
    public long lastTime;
    public long countAdShowTime;
    public boolean lastShowFail;
    public boolean defaultStrategy;

    public Platform(int type, String posId, String posName) {
        this.type = type;
        this.posId = posId;
        this.posName = posName;
    }
}
