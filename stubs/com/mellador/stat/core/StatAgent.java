/*
 * Stand-in for the maker's statistics SDK: stores an event with StatSdk, which sends it in a batch.
 */
package com.mellador.stat.core;

import com.mellador.stat.StatSdk;

import java.util.Map;

public class StatAgent {
    public static void storeEvent(String eventId, String label, Map<String, String> params) {
        StatSdk.getInstance(null).store(eventId + (label == null ? "" : "(" + label + ")") + (params == null ? "{}" : params));
    }
}
