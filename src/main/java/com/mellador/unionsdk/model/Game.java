/*
 * Placement data for a game; each PosInfo holds its ad type as an int and its platforms grouped
 * into levels, and getPosType maps that int back to its AdType, or to null when no constant
 * matches.
 */
package com.mellador.unionsdk.model;

import com.mellador.unionsdk.ad.AdSdk;

import java.util.List;

/**
 * 游戏的广告位数据
 */
public class Game {
    public List<PosInfo> posInfo;

    public static class PosInfo {
        public long id;
        public int posType;
        public int failCount;
        public int planType;
        public List<List<Platform>> hierarchies;

        public AdSdk.AdType getPosType() {
            for (AdSdk.AdType type : AdSdk.AdType.values()) {
                if (type.getValue() == posType) {
                    return type;
                }
            }
            return null;
        }
    }
}
