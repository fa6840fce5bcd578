/*
 * Two no-argument callbacks for foreground and background transitions.
 */
package com.alibaba.tcms.callback;

public interface LifecycleListener {

	public void onForeground();
	public void onBackground();
}
