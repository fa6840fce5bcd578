package com.alibaba.mobileim.channel.util;

/**
 * Short log helpers of the utility classes, over DiagnosticLog.
 */
public class LogUtil {

	public static void debug(String tag, String msg) {
		DiagnosticLog.debug(tag, msg);
	}

	public static void error(String tag, Throwable t) {
		DiagnosticLog.errorWithThrowable(tag, String.valueOf(t), t);
	}
}
