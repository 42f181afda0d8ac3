/*
 * An event with string parameters and no label, built through EventBuilder and passed to
 * StatAgent.storeEvent by send() with a null label. The builder's map goes to the event uncopied;
 * put, setParams and setValue all write into it, so a later key overwrites an earlier one, and
 * setValue always uses the key "value".
 */
package com.mellador.unionsdk.utils;

import com.mellador.stat.core.StatAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件，send() 交给统计 SDK 保存
 */
public class EventTracker {
    private final String eventId;
    private final Map<String, String> params;

    private EventTracker(String eventId, Map<String, String> params) {
        this.eventId = eventId;
        this.params = params;
    }

    public void send() {
        StatAgent.storeEvent(eventId, null, params);
    }

    public static class EventBuilder {
        private final String eventId;
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder(String eventId) {
            this.eventId = eventId;
        }

        public EventBuilder put(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * Values parsed from JSON may be numbers or booleans, so each is kept as its text.
         */
        public EventBuilder setParams(Map<String, ?> map) {
            if (map != null) {
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    // A null value becomes the text null, and a JSON number parsed as a double,
                    // such as level 3, becomes "3.0", as CoreJobsTest expects.
                    params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            return this;
        }

        public EventBuilder setValue(long value) {
            params.put("value", String.valueOf(value));
            return this;
        }

        public EventTracker build() {
            return new EventTracker(eventId, params);
        }
    }
}
