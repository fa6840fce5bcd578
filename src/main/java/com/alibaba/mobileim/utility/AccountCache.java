package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.mobileim.IMSettings;
import com.alibaba.mobileim.lib.presenter.config.AccountSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user id prefix of each app key, fed by the app-rule service (AppInitializer.fetchPrefixRules),
 * and the accounts that logged in.
 */
public final class AccountCache {

	/** Key of the app id in the rules map; not an app key. */
	private static final String APPID_KEY = "APPID_FROM_SRV";

	private static final Map<String, String> prefixes = new ConcurrentHashMap<String, String>();

	private AccountCache() {
	}

	/**
	 * Makes the app key's prefix known: when it is not yet, asks the rule service (a network
	 * request: not on the main thread) and keeps every app key / prefix pair of the answer.
	 */
	public static void addAppKey(String appKey) {
		if (TextUtils.isEmpty(appKey) || prefixes.containsKey(appKey)) {
			return;
		}
		for (Map.Entry<String, String> rule : AppInitializer.fetchPrefixRules(appKey).entrySet()) {
			if (!APPID_KEY.equals(rule.getKey()) && !TextUtils.isEmpty(rule.getValue())) {
				prefixes.put(rule.getKey(), rule.getValue());
			}
		}
	}

	/** The prefix of the app key's user ids; "" when unknown. */
	public static String getPrefixByAppKey(String appKey) {
		String prefix = appKey == null ? null : prefixes.get(appKey);
		return prefix == null ? "" : prefix;
	}

	public static String getPrefix(String appKey) {
		return getPrefixByAppKey(appKey);
	}

	/** The app key whose prefix starts idOrPrefix (a prefix or a long user id); null when none. */
	public static String getAppKey(String idOrPrefix) {
		if (idOrPrefix == null) {
			return null;
		}
		for (Map.Entry<String, String> e : prefixes.entrySet()) {
			if (idOrPrefix.startsWith(e.getValue())) {
				return e.getKey();
			}
		}
		return null;
	}

	/** The long id of uid in the app: its prefix + uid, unless uid starts with the prefix already. */
	public static String buildKey(String appKey, String uid) {
		String prefix = getPrefixByAppKey(appKey);
		return uid != null && uid.startsWith(prefix) ? uid : prefix + uid;
	}

	/** Keeps the account session under its long user id (removed again on a logout, forced or not). */
	public static void record(AccountSession session) {
		if (!TextUtils.isEmpty(session.getSessionId())) {
			IMSettings.getAccounts().put(session.getSessionId(), session);
		}
	}
}
