package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the Google Analytics hit builders from Google Play services, which no registry serves: build plain maps. */
public class AnalyticsHits {

    /** Builds an event hit. Null values are left out of the map. */
    public static class EventBuilder {
        private final Map<String, String> hit = new LinkedHashMap<String, String>();

        public EventBuilder setCategory(String category) {
            if (category != null) {
                hit.put("category", category);
            }
            return this;
        }

        public EventBuilder setAction(String action) {
            if (action != null) {
                hit.put("action", action);
            }
            return this;
        }

        public EventBuilder setLabel(String label) {
            if (label != null) {
                hit.put("label", label);
            }
            return this;
        }

        /** Returns a copy holding the hit type "event" and the values set. */
        public Map<String, String> build() {
            Map<String, String> result = new LinkedHashMap<String, String>();
            result.put("type", "event");
            result.putAll(hit);
            return result;
        }
    }

    /** Builds a screen-view hit. */
    public static class ScreenViewBuilder {

        /** Returns only the hit type "screenview"; the tracker logs its screen name with it. */
        public Map<String, String> build() {
            Map<String, String> result = new LinkedHashMap<String, String>();
            result.put("type", "screenview");
            return result;
        }
    }
}
