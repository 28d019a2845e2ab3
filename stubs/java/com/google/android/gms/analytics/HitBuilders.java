package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics: builds a hit, its type and fields, for Tracker.send.
 */
public class HitBuilders {
    static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> hit = new LinkedHashMap<>();

        HitBuilder(String type) {
            hit.put("type", type);
        }

        @SuppressWarnings("unchecked")
        T set(String field, Object value) {
            // Keys are plain names such as category, where Google Analytics keys hits by
            // parameters such as &ec.
            hit.put(field, String.valueOf(value));
            return (T) this;
        }

        public T setCategory(String category) {
            return set("category", category);
        }

        public T setLabel(String label) {
            return set("label", label);
        }

        public T setValue(long value) {
            return set("value", value);
        }

        public Map<String, String> build() {
            return hit;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setVariable(String variable) {
            return set("variable", variable);
        }
    }
}
