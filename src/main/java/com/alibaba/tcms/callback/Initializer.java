/*
 * Starts setup for an app key, taking lifecycle and config callbacks.
 */
package com.alibaba.tcms.callback;

import android.content.Context;

public interface Initializer {
	void initialize(Context context,String appKey,LifecycleListener lifecycleListener,ConfigListener configListener);
}
