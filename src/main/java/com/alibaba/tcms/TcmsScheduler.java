package com.alibaba.tcms;

import android.os.Handler;

import com.alibaba.tcms.heartbeat.HeartFrequencyManager;

/**
 * The push service's heartbeat timer: every heart interval (HeartFrequencyManager, key
 * HEARTBEAT_ACTION, 300 s unless set) it sends a heartbeat to the push server, or connects again
 * when the connection is gone. There is none until the push service runs.
 */
public class TcmsScheduler {

	/** The key of the heartbeat's interval in HeartFrequencyManager. */
	public static final String HEARTBEAT_ACTION = "com.alibaba.tcms.HEARTBEAT";

	private static TcmsScheduler instance;

	private final Handler handler;

	private final Runnable beat = new Runnable() {
		@Override
		public void run() {
			TcmsCore core = TcmsCore.getInstance();
			if (core.isConnected()) {
				core.request("heartbeat", null);
			} else {
				core.connect();
			}
			schedule();
		}
	};

	private TcmsScheduler(Handler handler) {
		this.handler = handler;
	}

	public static synchronized TcmsScheduler getInstance() {
		return instance;
	}

	/** Makes the scheduler, running on handler's thread (the push service's worker). */
	public static synchronized TcmsScheduler create(Handler handler) {
		instance = new TcmsScheduler(handler);
		return instance;
	}

	public void start() {
		resetRtcWakeup();
	}

	public void stop() {
		handler.removeCallbacks(beat);
	}

	/** Starts the wait for the next heartbeat again, a whole interval from now. */
	public void resetRtcWakeup() {
		handler.removeCallbacks(beat);
		schedule();
	}

	private void schedule() {
		HeartFrequencyManager frequencies = HeartFrequencyManager.getInstance();
		int seconds = frequencies == null ? 5 * 60 : frequencies.getHeartInterval(HEARTBEAT_ACTION);
		handler.postDelayed(beat, seconds * 1000L);
	}
}
