/*
 * Stand-in for the maker's statistics SDK, which can't be had here. It keeps the stored events
 * and sends them to the log in batches of preInit's count, or all at once on sendRightNow.
 */
package com.mellador.stat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StatSdk {
    private static final String TAG = "StatSdk";
    private static final StatSdk instance = new StatSdk();

    private final List<String> events = new ArrayList<>();
    private int batchSize;
    private String deviceId;

    public static StatSdk getInstance(Context context) {
        return instance;
    }

    public synchronized void preInit(int count, String deviceId) {
        this.batchSize = count;
        this.deviceId = deviceId;
        flush(false);
    }

    public synchronized void init(String deviceId) {
        this.deviceId = deviceId;
        flush(false);
    }

    public synchronized void sendRightNow() {
        flush(true);
    }

    public synchronized void store(String event) {
        events.add(event);
        flush(false);
    }

    private void flush(boolean all) {
        while (batchSize > 0 && events.size() >= batchSize) {
            send(batchSize);
        }
        if (all && !events.isEmpty()) {
            send(events.size());
        }
    }

    private void send(int count) {
        List<String> batch = new ArrayList<>(events.subList(0, count));
        events.subList(0, count).clear();
        Log.i(TAG, "send " + count + " events, device " + deviceId + ": " + batch);
    }
}
