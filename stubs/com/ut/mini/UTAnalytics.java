// Plain stand-in for the UT analytics SDK's entry point (no registry serves the SDK): it keeps the user
// account and one in-memory tracker per name.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

/** Process-wide entry point: the user account the kit reports under and the named trackers. */
public class UTAnalytics {

	private static final UTAnalytics INSTANCE = new UTAnalytics();

	private final Map<String, UTTracker> trackers = new HashMap<String, UTTracker>();
	private volatile String userNick;
	private volatile String userId;

	public static UTAnalytics getInstance() {
		return INSTANCE;
	}

	public void updateUserAccount(String userNick, String userId) {
		this.userNick = userNick;
		this.userId = userId;
	}

	public String getUserNick() {
		return userNick;
	}

	public String getUserId() {
		return userId;
	}

	/** The tracker of that name, made on first use. */
	public synchronized UTTracker getTracker(String name) {
		UTTracker tracker = trackers.get(name);
		if (tracker == null) {
			tracker = new UTTracker(name);
			trackers.put(name, tracker);
		}
		return tracker;
	}
}
