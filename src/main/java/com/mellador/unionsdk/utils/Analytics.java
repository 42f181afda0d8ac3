/*
 * An event with a label and string parameters, assembled through EventBuilder and handed to
 * StatAgent.storeEvent by report(). The builder passes its own map to the event uncopied, so puts
 * made after build() also reach an event already built from it.
 */
package com.mellador.unionsdk.utils;

import com.mellador.stat.core.StatAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 带标签的统计事件，report() 交给统计 SDK 保存
 */
public class Analytics {
    private final String event;
    private final String label;
    private final Map<String, String> params;

    private Analytics(String event, String label, Map<String, String> params) {
        this.event = event;
        this.label = label;
        this.params = params;
    }

    public void report() {
        StatAgent.storeEvent(event, label, params);
    }

    public static class EventBuilder {
        private final String event;
        private final String label;
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder(String event, String label) {
            this.event = event;
            this.label = label;
        }

        /**
         * A repeated key replaces the earlier value.
         */
        public EventBuilder put(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Analytics build() {
            return new Analytics(event, label, params);
        }
    }
}
