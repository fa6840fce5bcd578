/*
 * Thin wrappers over android.util.Log that drop every message while the public enabled flag is
 * false; the untagged calls use the fixed AutoCloud tag and the others take the caller's tag.
 */
package com.dramedor.auto.utils;

import android.util.Log;

public class LogUtils {
	/**
	 * Public and mutable, so any code can silence all logging at runtime; it starts true.
	 */
	public static boolean enabled = true;

	private static final String TAG = "AutoCloud";

	public static void logInfo(String msg) {
		if (enabled)
			Log.i(TAG, msg);
	}

	public static void logDebug(String msg) {
		if (enabled)
			Log.d(TAG, msg);
	}

	public static void logDebug(String tag, String msg) {
		if (enabled)
			Log.d(tag, msg);
	}

	public static void logErrorWithException(String msg, Exception e) {
		if (enabled)
			Log.e(TAG, msg, e);
	}

	public static void logError(String msg) {
		if (enabled)
			Log.e(TAG, msg);
	}

	public static void logVerbose(String msg) {
		if (enabled)
			Log.v(TAG, msg);
	}

	/**
	 * logTagged and every logTaggedInfo variant log at info level with identical behaviour.
	 */
	public static void logTagged(String tag, String msg) {
		if (enabled)
			Log.i(tag, msg);
	}

	public static void logTaggedInfo(String tag, String msg) {
		if (enabled)
			Log.i(tag, msg);
	}

	public static void logTaggedInfo2(String tag, String msg) {
		if (enabled)
			Log.i(tag, msg);
	}

	public static void logTaggedInfo3(String tag, String msg) {
		if (enabled)
			Log.i(tag, msg);
	}

	public static void logTaggedInfo4(String tag, String msg) {
		if (enabled)
			Log.i(tag, msg);
	}

	public static void logTaggedWarning(String tag, String msg) {
		if (enabled)
			Log.w(tag, msg);
	}
}
