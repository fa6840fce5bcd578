package com.alibaba.wxlib.util;

import android.preference.PreferenceManager;

/**
 * The app's default preferences, read with the app context SysUtil holds.
 */
public class PreferenceUtil {

	/** The string under key, "" when none is stored. */
	public static String getString(String key) {
		return PreferenceManager.getDefaultSharedPreferences(SysUtil.getAppContext()).getString(key, "");
	}
}
