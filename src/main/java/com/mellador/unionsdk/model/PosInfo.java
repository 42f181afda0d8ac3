/*
 * One placement from the configuration, with its id and name and its custom size fields.
 */
package com.mellador.unionsdk.model;

/**
 * 配置中的广告位
 */
public class PosInfo {
    public String posId;
    public String posName;
    public int width;
    public int height;
    public int mode;
    public int designResolutionWidth;
    public int designResolutionHeight;
}
