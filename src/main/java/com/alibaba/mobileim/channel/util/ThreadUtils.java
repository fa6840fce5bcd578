package com.alibaba.mobileim.channel.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One shared worker thread for short serial jobs (such as database writes), reached through its
 * Handler. The thread starts on first use.
 */
public class ThreadUtils {
	private static Handler handler;

	public static synchronized Handler getHandler() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("wx-worker");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		return handler;
	}
}
