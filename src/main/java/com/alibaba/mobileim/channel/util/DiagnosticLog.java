/*
 * Sends each entry to two places: the wxlib in-memory log first, then logcat. The throwable
 * helpers turn a stack trace into text and log it through warn or error.
 */
package com.alibaba.mobileim.channel.util;

import android.util.Log;

import com.alibaba.wxlib.log.LogDispatcher;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The kit's static log front end: every entry goes to the in-memory log of wxlib/log
 * (LogDispatcher), and to logcat.
 */
public class DiagnosticLog {

	public static void verbose(String tag, String msg) {
		LogDispatcher.verbose(tag, msg);
		// String.valueOf makes logcat receive the text "null" for a null msg, while LogDispatcher
		// gets msg as it is.
		Log.v(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		LogDispatcher.debug(tag, msg);
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		LogDispatcher.info(tag, msg);
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		LogDispatcher.warn(tag, msg);
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		// Error level goes through the generic LogDispatcher.log with an explicit priority.
		LogDispatcher.log(Log.ERROR, tag, msg);
		Log.e(tag, String.valueOf(msg));
	}

	public static void warnThrowable(String tag, Throwable t) {
		warn(tag, stackTrace(t));
	}

	public static void errorWithThrowable(String tag, String msg, Throwable t) {
		error(tag, msg + "\n" + stackTrace(t));
	}

	/**
	 * A null throwable gives "", so errorWithThrowable("t", "m", null) logs "m\n".
	 */
	static String stackTrace(Throwable t) {
		if (t == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
