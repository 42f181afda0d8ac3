package example;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs ExampleActivity on Robolectric, the Android host here, for 13 seconds of its clock, and
 * prints what the SDK reports: the app's events and the statistics events as they are sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private int printed;

    @Test
    public void run() {
        // setup() runs create, start and resume, so every job is posted before the clock moves.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        idleAndPrint();
        // Thirteen one-second steps cover the jobs at 1 to 11 seconds and leave spare time for
        // late events.
        for (int second = 0; second < 13; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idleAndPrint();
        }
        controller.pause().stop().destroy();
    }

    private void idleAndPrint() {
        // Work on one looper can post to another, so every looper is idled three times.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            printStats();
        }
    }

    private void printStats() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StatSdk");
        // printed carries over between calls, so each log line is printed once.
        for (; printed < logs.size(); printed++) {
            System.out.println("  stat: " + logs.get(printed).msg);
        }
    }
}
