package com.alibaba.wxlib.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide executor for work that must leave the caller's thread (network, disk). Threads are
 * created on demand, reused while busy work keeps arriving, and never keep the process alive.
 */
public class BackgroundExecutor implements Executor {
	private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

	private final ExecutorService pool;

	private BackgroundExecutor() {
		final AtomicInteger count = new AtomicInteger();
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "wx-background-" + count.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public static BackgroundExecutor getInstance() {
		return INSTANCE;
	}

	@Override
	public void execute(Runnable command) {
		pool.execute(command);
	}
}
