package com.alibaba.mobileim.extra.xblink.log;

import android.util.Log;

/**
 * 全局日志输出设置
 */
public final class Logger {

	/**
	 * Off by default; every output method does nothing until setEnabled(true) is called.
	 */
	private static boolean enabled = false;

	/**
	 * 获取日志输出开启/关闭状态
	 * 
	 * @return true: 打开 false: 关闭
	 */
	public static boolean isEnabled() {
		// Testing this first lets a caller skip building the message when output is off.
		return enabled;
	}

	/**
	 * 设置日志开启/关闭状态. 默认为: false: 关闭
	 * 
	 * @param enable
	 *            true: 打开 false: 关闭
	 */
	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	/**
	 * 打印DEBUG级别日志
	 * 
	 * @param tag
	 *            日志Tag, 每个类自己定义不同的Tag
	 * @param msg
	 *            日志信息
	 */
	public static void debug(String tag, String msg) {
		// A null tag or message is dropped silently instead of being passed to android.util.Log.
		if (enabled && tag != null && msg != null)
			Log.d(tag, msg);
	}

	/**
	 * 打印ERROR级别日志
	 * 
	 * @param tag
	 *            日志Tag, 每个类自己定义不同的Tag
	 * @param msg
	 *            日志信息
	 */
	public static void error(String tag, String msg) {
		if (enabled && tag != null && msg != null)
			Log.e(tag, msg);
	}

	/**
	 * 打印INFO级别日志
	 * 
	 * @param tag
	 *            日志Tag, 每个类自己定义不同的Tag
	 * @param msg
	 *            日志信息
	 */
	public static void info(String tag, String msg) {
		if (enabled && tag != null && msg != null)
			Log.i(tag, msg);
	}

	/**
	 * 打印VERBOSE级别日志
	 * 
	 * @param tag
	 *            日志Tag, 每个类自己定义不同的Tag
	 * @param msg
	 *            日志信息
	 */
	public static void verbose(String tag, String msg) {
		if (enabled && tag != null && msg != null)
			Log.v(tag, msg);
	}

	/**
	 * 打印WARN级别日志
	 * 
	 * @param tag
	 *            日志Tag, 每个类自己定义不同的Tag
	 * @param msg
	 *            日志信息
	 */
	public static void warn(String tag, String msg) {
		if (enabled && tag != null && msg != null)
			Log.w(tag, msg);
	}
}
