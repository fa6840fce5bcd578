package com.alibaba.mobileim.utility;

import android.content.Context;

import com.alibaba.mobileim.channel.ChannelConfig;

/**
 * The last successful login, kept in the preferences "login_prefs" for the next start: short user
 * id, token, app key, password type and account type.
 */
public final class LoginPrefs {

	/** A Taobao or Hupan account. */
	public static final int ACCOUNT_TYPE_ONE = 1;
	/** Any other (OpenIM) account. */
	public static final int ACCOUNT_TYPE_TWO = 2;

	private static final String PREFS = "login_prefs";

	private LoginPrefs() {
	}

	public static void setUserId(String userId) {
		put("userId", userId);
	}

	public static void setToken(String token) {
		put("token", token);
	}

	public static void setAppKey(String appKey) {
		put("appKey", appKey);
	}

	public static void setPwdType(int pwdType) {
		ChannelConfig.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("pwdType", pwdType).commit();
	}

	public static void setAccountType(int accountType) {
		ChannelConfig.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("accountType", accountType).commit();
	}

	private static void put(String key, String value) {
		ChannelConfig.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
