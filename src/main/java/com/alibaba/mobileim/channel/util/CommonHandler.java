/*
 * Lazily builds one process-wide Handler whose Looper runs on a background HandlerThread, so work
 * posted to it runs on that thread.
 */
package com.alibaba.mobileim.channel.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 统一的Handler实现
 *
 */
public class CommonHandler {

	private static Handler handler;
	private CommonHandler(){
	}

	/**
	 * Synchronized so that concurrent first calls start a single thread; that thread is never
	 * quit.
	 */
	public synchronized static Handler getHandler() {
		if (handler == null) {
			HandlerThread handlerThread = new HandlerThread("commonHandlerThread");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}
		return handler;
	}
}
