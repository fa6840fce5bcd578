/*
 * Keeps one gate per token type in a shared SparseArray keyed by the type's byte value.
 * awaitSignal lets one caller through and closes the gate. Other callers block on the condition
 * until wakeWaiters reopens the gate and signals all, or until ten seconds pass. awaitIfPending
 * waits without claiming the gate.
 */
package com.alibaba.mobileim.channel.sync;

import android.util.SparseArray;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.util.LogUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// One gate per app token type; lets a single caller run a sync while others wait for it.
class SyncGate {
	private static final String logTag = "k";
	private static SparseArray<SyncGate> instances = new SparseArray<>();
	
	private byte tokenType;
	/**
	 * Starts true so the first caller takes the gate; it is false while a sync runs.
	 */
	private volatile boolean signaled = true;
	
	private final Lock lock = new ReentrantLock();
	private final Condition condition = lock.newCondition();
	
	private SyncGate() {
	}
	
	public static SyncGate getInstance(WXType.WXAppTokenType tokenType) {
		SyncGate instance;
		
		// Locking the map keeps lookup and insert atomic, so concurrent callers share one gate per
		// type.
		synchronized(instances) {
			instance = instances.get(tokenType.getValue());
			if(instance != null) {
				return instance;
			}
			instance = new SyncGate();
			instance.setTokenType(tokenType.getValue());
			instances.put(tokenType.getValue(), instance);
		}
		
		return instance;
	}
	
	protected void setTokenType(byte token) {
		tokenType = token;
	}
	
	protected void wakeWaiters() throws InterruptedException {
		lock.lock();	
		try {			
			LogUtil.debug(logTag, "doNotifyAll");
			signaled = true;
			condition.signalAll();
		} finally {
			lock.unlock();
		}		
	}
	

	// Returns true if the caller took the gate; otherwise waits up to 10 seconds and returns false.
	protected boolean awaitSignal() throws InterruptedException {
		boolean executeSync = false;
		lock.lock();
		
		try {
			if(!signaled) {
				if(ChannelConfig.debug) {
					LogUtil.debug(logTag, new StringBuilder()
						.append("await false ")
						.append(tokenType)
						.toString());
				}
				condition.await(10L, TimeUnit.SECONDS);
				// Reopens the gate even after a timeout; this waiter still returns false.
				signaled = true;
			} else {
				LogUtil.debug(logTag, new StringBuilder()
					.append("await true ")
					.append(tokenType)
					.toString());				
				executeSync = true;
				signaled = false;
			}
		} finally {
			lock.unlock();
		}
		
		return executeSync;
	}

	protected void awaitIfPending() throws InterruptedException {
		lock.lock();
		try {
			if(!signaled) {
				LogUtil.debug(logTag, "waitForNotify");
				// Leaves signaled unchanged, so a timed-out wait keeps the gate closed.
				condition.await(10L, TimeUnit.SECONDS);
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Reopens the gate without waking threads that are already waiting.
	 */
	protected void markSignaled() {
		lock.lock();
		try {
			signaled = true;
		} finally {
			lock.unlock();
		}
	}
}
