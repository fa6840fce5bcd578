/*
 * Holds one process-wide pool of at most three threads that the kit's tasks share through
 * getExecutor.
 */
package com.alibaba.wxlib.thread.threadpool;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The kit's shared background executor (a small pool whose idle threads end).
 */
public class ExecutorManager {
	private static final ExecutorManager instance = new ExecutorManager();
	private final ThreadPoolExecutor executor;

	private ExecutorManager() {
		// The queue is unbounded, so a fourth task waits instead of being rejected; with core
		// timeout allowed, each thread ends after 30 idle seconds.
		executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);
	}

	public static ExecutorManager getInstance() {
		return instance;
	}

	public Executor getExecutor() {
		return executor;
	}
}
