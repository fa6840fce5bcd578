/*
 * Times a cloud sync step: start records the time, and stop logs and returns the milliseconds
 * elapsed, tagged tcp or http by the flag.
 */
package com.alibaba.mobileim.channel.cloud.a;

import com.alibaba.mobileim.channel.util.DiagnosticLog;

/**
 * 同步云端数据指令执行时，可以使用该类开始计时、停止计时。
 */
public class SyncCommand {
	private long startTime;
	private String tag;

	public SyncCommand(String tag, boolean enabled) {
		this.tag = tag;
		if (enabled) {
			this.tag += " use " + "tcp";
		} else {
			this.tag += " use " + "http";
		}
	}

	/**
	 * 开始计时（记录开始的时间）
	 */
	public void start() {
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * 停止计时（记录结束的时间）
	 */
	public long stop() {
		long endTime = System.currentTimeMillis();
		// If start was never called, startTime is 0 and the result is the full current epoch time.
		long timeCost = endTime - startTime;
		DiagnosticLog.info("CloudPref", tag + " time cost(ms):"
				+ timeCost);
		return timeCost;
	}
}
