// Plain stand-in for the kit's JNI bridge to its native library (the native library is not shipped).
package com.alibaba.wxlib.jnilib;

/**
 * Keeps the debug flag that the loggers hand to the native side; with no native library there is
 * nothing else to switch.
 */
public class CallJNI {

	private static volatile int debug;

	/** 1 turns native debug output on, 0 turns it off. */
	public static void setDebug(int flag) {
		debug = flag;
	}
}
