/*
 * Exposes global feature switches as static booleans that start true. When the class is first
 * loaded, syncEnabled, hotpatchEnabled and profileEnabled are overwritten from the default shared
 * preferences of SysUtil.appContext. defaultEnabled is never read from preferences.
 */
package com.alibaba.image;

import android.preference.PreferenceManager;

import com.alibaba.wxlib.util.SysUtil;

public class AppConfig {


	public static boolean syncEnabled = true;

	public static boolean defaultEnabled = true;

	public static boolean hotpatchEnabled = true;

	public static boolean profileEnabled = true;

	static {
		// A missing key keeps true. The context is read once, at class initialization, so later
		// preference changes are not picked up.
		syncEnabled = PreferenceManager.getDefaultSharedPreferences(SysUtil.appContext).getBoolean(
				"config_sync", true);
		hotpatchEnabled = PreferenceManager.getDefaultSharedPreferences(SysUtil.appContext).getBoolean(
				"config_hotpatch", true);
		profileEnabled = PreferenceManager.getDefaultSharedPreferences(SysUtil.appContext).getBoolean(
				"config_profile", true);
	}


}
