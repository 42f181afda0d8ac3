/*
 * Holds the host Activity and its application context in static fields for the SDK, and posts
 * events to the app's callback on the main thread. release clears only the Activity, so getContext
 * keeps returning the application context afterwards.
 */
package com.mellador.unionsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.i.UnionAdCallback;

public class Utils {
    private static Activity activity;
    private static Context context;

    /**
     * 宿主应用把自己的 Activity 交给 SDK，须在 UnionSdkUtils.init 之前调用
     */
    public static void init(Activity activity) {
        Utils.activity = activity;
        Utils.context = activity.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void release() {
        activity = null;
    }

    /**
     * 在主线程把事件交给宿主应用注册的回调
     */
    public static void postEvent(final int eventType) {
        // A Handler on the main looper lets calls from any thread reach the callback on the main
        // thread; the callback is looked up when the task runs, and nothing is delivered while
        // none is registered.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UnionAdCallback callback = UnionSdkUtils.getInstance().getUnionAdCallback();
                if (callback != null) {
                    callback.onAdEvent(eventType);
                }
            }
        });
    }
}
