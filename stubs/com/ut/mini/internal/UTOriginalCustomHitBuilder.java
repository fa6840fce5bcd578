// Plain stand-in for the raw custom-hit builder of the UT analytics SDK (no registry serves the SDK):
// it gathers the hit's fields into a map.
package com.ut.mini.internal;

import java.util.HashMap;
import java.util.Map;

/** A hit given by its name, event id, three arguments and properties. */
public class UTOriginalCustomHitBuilder {

	private final Map<String, String> fields = new HashMap<String, String>();

	public UTOriginalCustomHitBuilder(String name, int eventId, String arg1, String arg2, String arg3,
			Map<String, String> properties) {
		if (properties != null) {
			fields.putAll(properties);
		}
		fields.put("name", name);
		fields.put("eventId", String.valueOf(eventId));
		fields.put("arg1", arg1);
		fields.put("arg2", arg2);
		fields.put("arg3", arg3);
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}
