package com.alibaba.tcms;

import android.util.Log;

import com.alibaba.tcms.util.TcmsLog;

/**
 * Takes the log lines the push core forwards (Forwarder) and writes each through TcmsLog at its
 * platform Log level.
 */
public class TcmsManager {

	private static final TcmsManager instance = new TcmsManager();

	public static TcmsManager getInstance() {
		return instance;
	}

	public void dispatch(int level, String tag, String msg) {
		switch (level) {
			case Log.VERBOSE:
				TcmsLog.verbose(tag, msg);
				break;
			case Log.DEBUG:
				TcmsLog.debug(tag, msg);
				break;
			case Log.INFO:
				TcmsLog.info(tag, msg);
				break;
			case Log.WARN:
				TcmsLog.warn(tag, msg);
				break;
			default:
				TcmsLog.error(tag, msg);
				break;
		}
	}
}
