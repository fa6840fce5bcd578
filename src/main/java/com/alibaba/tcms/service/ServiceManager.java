package com.alibaba.tcms.service;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The push service's worker thread: its Handler runs the service's background work (log zips and
 * uploads, the push commands that are not asynchronous). There is none while the service is not
 * running.
 */
public class ServiceManager {

	private static final ServiceManager instance = new ServiceManager();

	private HandlerThread thread;
	private Handler handler;

	public static ServiceManager getInstance() {
		return instance;
	}

	/** The worker's Handler, or null when the service is not running. */
	public synchronized Handler getHandler() {
		return handler;
	}

	synchronized void start() {
		if (thread == null) {
			thread = new HandlerThread("tcms_service");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}

	synchronized void stop() {
		if (thread != null) {
			thread.quit();
			thread = null;
			handler = null;
		}
	}
}
