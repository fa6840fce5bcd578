/*
 * A single shared instance holds lifecycle and config listeners in two concurrent maps keyed by
 * each listener's class name, so registering another object of the same class replaces the earlier
 * one. Getters hand back the live map or its values view, which ConcurrentHashMap lets callers
 * iterate while other threads add entries. Each lifecycle registration logs every registered
 * entry.
 */
package com.alibaba.tcms.callback;

import com.alibaba.tcms.util.TcmsLog;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerRegistry {

	private static final String TAG = "d";

	private static ListenerRegistry INSTANCE = new ListenerRegistry();
	private Map<String, LifecycleListener> lifecycleListeners = new ConcurrentHashMap<String, LifecycleListener>();
	private Map<String,ConfigListener> configListeners=new ConcurrentHashMap<String,ConfigListener>();

	public static ListenerRegistry getInstance() {
		return INSTANCE;
	}

	public void addLifecycleListener(LifecycleListener lifecycleListener) {
		// A null listener is ignored because ConcurrentHashMap rejects null values.
		if (lifecycleListener == null)
			return ;
		lifecycleListeners.put(lifecycleListener.getClass().getName(),
				lifecycleListener);
		logListeners();
	}

	public Map<String, LifecycleListener> getLifecycleListeners() {
		return lifecycleListeners;
	}
	
	public void addConfigListener(ConfigListener configListener) {
		configListeners.put(configListener.getClass().getName(),
				configListener);
	}
	
	public Collection<ConfigListener> getConfigListeners() {
		return configListeners.values();
	}

	private void logListeners() {
		Set<Map.Entry<String, LifecycleListener>> entries = lifecycleListeners
				.entrySet();
		for (Map.Entry<String, LifecycleListener> entry : entries) {
			TcmsLog.info(TAG, "key:" + entry.getKey() + "---value:"
					+ entry.getValue());
		}
	}
}
