// Plain stand-in for the hit builders of the UT analytics SDK (no registry serves the SDK): a builder
// gathers a hit's fields into a map.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

/** Builders of the hits a {@link UTTracker} sends. */
public class UTHitBuilders {

	/** A custom event: name, page, duration and properties. */
	public static class UTCustomHitBuilder {

		private final Map<String, String> fields = new HashMap<String, String>();

		public UTCustomHitBuilder(String eventName) {
			fields.put("event", eventName);
		}

		public UTCustomHitBuilder setDurationOnEvent(long duration) {
			fields.put("duration", String.valueOf(duration));
			return this;
		}

		public UTCustomHitBuilder setEventPage(String page) {
			fields.put("page", page);
			return this;
		}

		public UTCustomHitBuilder setProperty(String key, String value) {
			fields.put(key, value);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(fields);
		}
	}
}
