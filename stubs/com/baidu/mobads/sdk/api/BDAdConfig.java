/*
 * Stand-in for Baidu's ad SDK, which can't be had here: only what BaiduAdPlatform calls. Loads
 * fill and shows play through, calling back on the main thread; loadError, set by a test, makes
 * loads fail.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.util.Log;

public class BDAdConfig {
    /** When not null, every load fails with this message. Only tests set it. */
    public static String loadError;

    private final String appName;
    private final String appsid;

    private BDAdConfig(String appName, String appsid) {
        this.appName = appName;
        this.appsid = appsid;
    }

    /**
     * Only logs in this stub; Baidu's real init starts the SDK.
     */
    public void init() {
        Log.i("BaiduSdk", "init " + appsid + " " + appName);
    }

    public static class Builder {
        private String appName;
        private String appsid;

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(appName, appsid);
        }
    }
}
