package com.alibaba.mobileim.channel;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Work thread of the channel's users: presenters post the work that follows channel results
 * (message loading, roaming) to its handler, off the main thread.
 */
public class ChannelManager {

	private static final ChannelManager INSTANCE = new ChannelManager();

	private Handler workHandler;

	public static ChannelManager getInstance() {
		return INSTANCE;
	}

	/** Handler of the work thread, started on first use. */
	public synchronized Handler getWorkHandler() {
		if (workHandler == null) {
			HandlerThread thread = new HandlerThread("im-work");
			thread.start();
			workHandler = new Handler(thread.getLooper());
		}
		return workHandler;
	}
}
