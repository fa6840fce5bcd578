/*
 * Holds the global enabled flag and picks the result key: "code" when enabled, "retCode"
 * otherwise.
 */
package com.alibaba.mobileim.channel.cloud.a;

public class ResponseKeys {
	public static boolean enabled = true;

	private static final String CODE_KEY = "code";
	private static final String RET_CODE_KEY = "retCode";

	public static String getResultKey(boolean enabled) {
		return enabled ? CODE_KEY : RET_CODE_KEY;
	}
}
