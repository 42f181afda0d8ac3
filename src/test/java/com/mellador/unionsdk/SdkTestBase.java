package com.mellador.unionsdk;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.interfaces.AdController;
import com.mellador.unionsdk.utils.Utils;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the SDK as a host app does: one Activity handed to Utils.init, a registered callback,
 * UnionSdkUtils.init(json) and initAdv(). Surefire gives each test class its own JVM, so the
 * SDK's singletons start fresh in every class; within a class the Activity is kept, as a host
 * app keeps its one Activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static so the one Activity survives JUnit's new instance per test method, as a host app
     * keeps its Activity.
     */
    protected static Activity activity;
    /**
     * Shared by all methods in the class; handIn and start clear it.
     */
    protected static final List<Integer> events = new ArrayList<>();

    /** Hands the Activity in, registers the callback and initialises the SDK from json. */
    protected void start(String json) {
        handIn();
        UnionSdkUtils.init(json);
        UnionSdkUtils.initAdv();
        idle();
        // Cleared after init so events from preloading are not counted by the test.
        events.clear();
    }

    /** The host app's first steps: its Activity to Utils.init, its callback registered. */
    protected static void handIn() {
        if (activity == null) {
            // Built only once per JVM; later calls reuse it.
            activity = Robolectric.buildActivity(Activity.class).setup().get();
        }
        Utils.init(activity);
        UnionSdkUtils.getInstance().registerCallback(events::add);
        events.clear();
    }

    /** Runs what the main looper and the SDK's background loopers have ready now. */
    protected static void idle() {
        // A task on one looper can post to another. Five rounds let such hand-offs run through a
        // few hops. Loopers of finished threads are skipped.
        for (int i = 0; i < 5; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the clock run on by ms, running what falls due. */
    protected static void advance(long ms) {
        // idleFor moves the clock and runs main-looper tasks that fall due; idle then runs the
        // background work and follow-ups they post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    /** The statistics events sent so far, after sending whatever is still stored. */
    protected static String sentEvents() {
        // Flushes stored events first, so the log holds everything sent so far.
        UnionSdkUtils.sendRightNow();
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatSdk")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** AdManager's provider for a vendor, by its field name, e.g. "baiduProvider". */
    protected static AdController provider(String field) throws Exception {
        // The name must match AdManager's field exactly, or getDeclaredField throws
        // NoSuchFieldException.
        Field f = AdManager.class.getDeclaredField(field);
        f.setAccessible(true);
        return (AdController) f.get(AdManager.getInstance());
    }

    /** Sends and forgets the statistics events stored so far. */
    protected static void clearSent() {
        sentEvents();
        // Clears the logs of every tag, not just StatSdk.
        ShadowLog.clear();
    }

    /** A config with one vendor section, e.g. vendor("gdt", "\"appId\":\"1\"", "banner", "rewardVideo"). */
    protected static String vendor(String name, String ids, String... types) {
        // For example, vendor("gdt", "\"appId\":\"1\"", "banner") gives
        // {"unionSdkAppId":"u1","gdt":{"appId":"1","banner":[{"posId":"gdt-banner","posName":"gdt_banner"}]}}.
        // ids must not be empty when types follow, or the JSON starts with a comma.
        StringBuilder sb = new StringBuilder("{\"unionSdkAppId\":\"u1\",\"" + name + "\":{" + ids);
        for (String type : types) {
            sb.append(",\"").append(type).append("\":[{\"posId\":\"").append(name).append('-').append(type)
                    .append("\",\"posName\":\"").append(name).append('_').append(type).append("\"}]");
        }
        return sb.append("}}").toString();
    }
}
