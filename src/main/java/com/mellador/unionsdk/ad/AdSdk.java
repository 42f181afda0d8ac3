/*
 * Turns the platforms AdManager holds for each ad type into one Game of ad positions and passes it
 * to AdManager.init. The first init creates the singleton and calls setup; later calls call
 * configure instead. Every call builds a fresh Game. getInstance returns null until init has run,
 * and release clears the context and game but keeps the instance.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Platform;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告SDK入口：初始化广告平台，并按配置生成游戏的广告位数据
 */
public class AdSdk {
    /**
     * Each value doubles as position id and position type in init, so a banner position gets id 4
     * and type 4.
     */
    public enum AdType {
        rewardVideo(1), interstitial(2), splash(3), banner(4), feed(5);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AdVendor {
        csj(1), gdt(2), mtg(3), ks(4), klein(5), baidu(6);

        private final int value;

        AdVendor(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface InitListener {
        void onInit(Game game);
    }

    public static InitListener initListener;

    private static AdSdk instance;

    private Context context;
    private Game game;

    /**
     * Types with no platforms get no position, so an empty configuration yields a Game with an
     * empty posInfo list.
     */
    public static void init(Context context, UnionSdkUtils.UnionSdkBuilder builder) {
        if (instance == null) {
            instance = new AdSdk();
            AdManager.getInstance().setup(context, builder);
        } else {
            AdManager.getInstance().configure(context, builder);
        }
        instance.context = context;
        instance.game = new Game();
        instance.game.posInfo = new ArrayList<>();
        // 每种有平台的广告类型一个广告位，广告位id即类型值
        for (AdType type : AdType.values()) {
            List<Platform> platforms = AdManager.getInstance().getPlatforms(type);
            if (platforms.isEmpty()) {
                continue;
            }
            for (Platform platform : platforms) {
                // Sets the flag on the Platform objects AdManager returned, not on copies made
                // here.
                platform.defaultStrategy = true;
            }
            Game.PosInfo pos = new Game.PosInfo();
            pos.id = type.getValue();
            pos.posType = type.getValue();
            pos.hierarchies = new ArrayList<>();
            // All platforms of a type go into one hierarchy level.
            pos.hierarchies.add(platforms);
            instance.game.posInfo.add(pos);
        }
        // Runs after posInfo is complete, so AdManager receives the whole Game.
        AdManager.getInstance().init(context, instance.game);
    }

    public static AdSdk getInstance() {
        return instance;
    }

    public void release() {
        context = null;
        game = null;
    }
}
