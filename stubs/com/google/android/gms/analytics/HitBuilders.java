package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders: an event hit is the map of its fields.
 */
public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> _hit = new HashMap<>();

        public EventBuilder(String category, String action) {
            _hit.put("category", category);
            _hit.put("action", action);
        }

        public EventBuilder setLabel(String label) {
            _hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(_hit);
        }
    }
}
