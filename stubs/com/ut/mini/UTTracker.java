// Plain stand-in for a tracker of the UT analytics SDK (no registry serves the SDK): it sends nothing
// and keeps each hit it is given in memory.
package com.ut.mini;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A named tracker; {@link #send} keeps a copy of the hit's fields. */
public class UTTracker {

	private final String name;
	private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

	UTTracker(String name) {
		this.name = name;
	}

	public synchronized void send(Map<String, String> hit) {
		sent.add(hit == null ? new HashMap<String, String>() : new HashMap<String, String>(hit));
	}

	/** The hits sent so far, oldest first. */
	public synchronized List<Map<String, String>> sent() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sent));
	}
}
