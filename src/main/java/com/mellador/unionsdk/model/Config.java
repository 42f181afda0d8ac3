/*
 * Shape of the JSON configuration: the app id, one Vendor block per ad network with its
 * credentials and placement lists per ad type, and custom sizes for feeds and banners.
 */
package com.mellador.unionsdk.model;

import java.util.List;

/**
 * UnionSdkUtils.init 读取的 JSON 配置
 */
public class Config {
    public String unionSdkAppId;
    public Vendor gdt, csj, mtg, ks, klein, baidu;
    public CustomSize feedConfig;
    public CustomSize bannerSize;

    public static class Vendor {
        public String appId;
        public String appName;
        public String appKey;
        public List<PosInfo> banner, splash, interstitial, rewardVideo, feed;
    }

    public static class CustomSize {
        public int mode;
        public int designResolutionWidth;
        public int designResolutionHeight;
        public int width;
        public int height;
    }
}
