package com.alibaba.tcms.client;

import android.content.Context;

/**
 * The push client id (TCMS clientId) each app package was given, kept in the app's preferences.
 */
public class ClientUtil {

	/** Preferences file holding one client id per package name. */
	public static final String PREFS_NAME = "tcms_client";

	/** The client id of packageName, or "" when the push service has not given one yet. */
	public static String getClientId(Context context, String packageName) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(packageName, "");
	}
}
