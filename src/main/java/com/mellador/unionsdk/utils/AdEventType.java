/*
 * Integer event codes that reach the app's UnionAdCallback through Utils.postEvent; the values run
 * from 1 to 10 and are all distinct, so the app can switch on them.
 */
package com.mellador.unionsdk.utils;

/**
 * 通过 UnionAdCallback 发给宿主应用的事件类型
 */
public class AdEventType {
    public static final int INIT_COMPLETE = 1;
    public static final int SPLASH_FAILED = 2;
    public static final int REWARD_VIDEO_SHOW = 3;
    public static final int REWARD_VIDEO_COMPLETE = 4;
    public static final int REWARD_VIDEO_CLOSE = 5;
    public static final int REWARD_VIDEO_FAILED = 6;
    public static final int INTERSTITIAL_SHOW = 7;
    public static final int INTERSTITIAL_CLOSE = 8;
    public static final int INTERSTITIAL_FAILED = 9;
    public static final int FEED_FAILED = 10;
}
