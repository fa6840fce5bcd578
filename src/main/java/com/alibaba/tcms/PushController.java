package com.alibaba.tcms;

import com.alibaba.tcms.delegate.TcmsDelegate;
import com.alibaba.tcms.service.ServiceManager;

import android.os.Handler;

/**
 * Starts and stops the push: the connection to the push server and its heartbeat timer.
 */
public class PushController {

	private static final PushController instance = new PushController();

	public static PushController getInstance() {
		return instance;
	}

	/** Mode 0 stops the push; any other mode runs it (connects on the service's worker). */
	public void setMode(int mode) {
		if (mode == 0) {
			stop();
			return;
		}
		Handler handler = ServiceManager.getInstance().getHandler();
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					TcmsCore.getInstance().connect();
				}
			});
		}
		TcmsDelegate.startTimers();
	}

	public void stop() {
		TcmsDelegate.stopTimers();
		TcmsCore.getInstance().disconnect();
	}
}
