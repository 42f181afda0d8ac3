/*
 * Runs the SDK through its public calls inside one activity. Setup happens in a fixed order: the
 * activity goes to Utils, then the event callback is registered, then statistics, config-driven
 * init and ad init run. After that the jobs are queued on the main looper, so none runs until
 * onCreate returns and the looper advances. onDestroy releases the SDK before the activity itself
 * is torn down.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.utils.AdEventType;
import com.mellador.unionsdk.utils.Utils;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The host app's part: hands its Activity to the SDK, listens to its events, initialises it from
 * example/config.json, then calls each public job once, a second apart.
 */
public class ExampleActivity extends Activity {
    /**
     * Bound to the main looper, so every queued job runs on the UI thread in order of its delay.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.init(this);
        // Registered ahead of init and initAdv, so it is in place for any event those calls
        // report.
        UnionSdkUtils.getInstance().registerCallback(type -> System.out.println("  event: " + eventName(type)));
        UnionSdkUtils.initStat(1);
        // If example/config.json can't be read, readConfig throws IllegalStateException and
        // onCreate stops before initAdv and before any job is queued.
        UnionSdkUtils.init(readConfig());
        UnionSdkUtils.initAdv();

        job(1, "showSplash", UnionSdkUtils::showSplash);
        job(2, "showBanner", UnionSdkUtils::showBanner);
        job(3, "removeBanner", UnionSdkUtils::removeBanner);
        job(4, "showRewardVideo", UnionSdkUtils::showRewardVideo);
        job(5, "showInterstitial", UnionSdkUtils::showInterstitial);
        job(6, "showFeed", UnionSdkUtils::showFeed);
        job(7, "removeFeed", UnionSdkUtils::removeFeed);
        job(8, "showFeed(400, 300)", () -> UnionSdkUtils.showFeed(400, 300));
        job(9, "removeFeed", UnionSdkUtils::removeFeed);
        job(10, "UMEvent", () -> UnionSdkUtils.UMEvent("level_up", "{\"level\":2}"));
        job(11, "version", () -> System.out.println("  " + UnionSdkUtils.getInstance().getUnionSdkVersion()));
    }

    @Override
    protected void onDestroy() {
        System.out.println("> release");
        UnionSdkUtils.release();
        super.onDestroy();
    }

    /**
     * Delays count from this call, not from the previous job. 1000L makes the product a long, so
     * second 4 posts the job 4000 ms ahead.
     */
    private void job(int second, final String name, final Runnable job) {
        handler.postDelayed(() -> {
            System.out.println("> " + name);
            job.run();
        }, second * 1000L);
    }

    private static String readConfig() {
        try {
            // The path is resolved against the process working directory.
            return new String(Files.readAllBytes(Paths.get("example", "config.json")), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String eventName(int type) {
        // Matches the code against the int values of AdEventType's public fields; a type with no
        // matching constant comes back as its number in text.
        for (Field field : AdEventType.class.getFields()) {
            try {
                if (field.getInt(null) == type) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return String.valueOf(type);
    }
}
