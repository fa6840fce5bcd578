/*
 * One-shot gate: await blocks until the first signal clears pending, and after that it returns at
 * once.
 */
package com.alibaba.mobileim.extra.xblink.thread;

/**
 * 简单的多线程串行锁实现
 */
public class Latch {

	/** 计数器 */
	public int count = 0;

	/** 默认阻塞锁 */
	private boolean pending = true;

	public Latch() {
	}

	/**
	 * 如果没有进入signal状态，则进行wait等待
	 */
	public synchronized void await() {
		while (pending) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 发出通知唤醒等待的线程
	 */
	public synchronized void signal() {
		if (pending) {
			pending = false;
			// notify wakes a single waiting thread.
			notify();
		}
	}
}
