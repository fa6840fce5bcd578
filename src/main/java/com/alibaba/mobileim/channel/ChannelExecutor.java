package com.alibaba.mobileim.channel;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Background threads of the channel: one thread runs the channel's own work in order (connects,
 * logins, request timeouts), and one looper thread serves callers that post to a Handler.
 */
public class ChannelExecutor {

	private static final ChannelExecutor INSTANCE = new ChannelExecutor();

	private final ScheduledExecutorService worker = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "im-channel");
					thread.setDaemon(true);
					return thread;
				}
			});

	private Handler handler;

	public static ChannelExecutor getInstance() {
		return INSTANCE;
	}

	/** Runs task on the channel thread, after the tasks queued before it. */
	public void execute(Runnable task) {
		worker.execute(task);
	}

	/** Runs task on the channel thread after delayMs; the result cancels it. */
	public ScheduledFuture<?> schedule(Runnable task, long delayMs) {
		return worker.schedule(task, delayMs, TimeUnit.MILLISECONDS);
	}

	/** Handler of the channel's looper thread, started on first use. */
	public synchronized Handler getHandler() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("im-channel-handler");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		return handler;
	}
}
