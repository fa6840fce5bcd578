// Plain stand-in for the page tracking of the UT analytics SDK (no registry serves the SDK): it keeps
// in memory the pages shown and the properties given.
package com.ut.mini;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Page appear/disappear calls, kept as "appear:Class" / "disappear:Class", and page properties. */
public class UTPageHitHelper {

	private static final UTPageHitHelper INSTANCE = new UTPageHitHelper();

	private final List<String> pageCalls = new ArrayList<String>();
	private final Map<String, String> properties = new HashMap<String, String>();

	public static UTPageHitHelper getInstance() {
		return INSTANCE;
	}

	public synchronized void pageAppear(Activity activity) {
		pageCalls.add("appear:" + activity.getClass().getName());
	}

	public synchronized void pageDisAppear(Activity activity) {
		pageCalls.add("disappear:" + activity.getClass().getName());
	}

	public synchronized void updatePageProperties(Map<String, String> values) {
		if (values != null) {
			properties.putAll(values);
		}
	}

	public synchronized List<String> pageCalls() {
		return Collections.unmodifiableList(new ArrayList<String>(pageCalls));
	}

	public synchronized Map<String, String> pageProperties() {
		return Collections.unmodifiableMap(new HashMap<String, String>(properties));
	}
}
