/*
 * Caches per-user web tokens and sign tokens with expiry times, in static maps backed by
 * SettingStore under keys built from the user id. Readers check the map first, then load from
 * SettingStore into the map. A token is returned only while the account's current time is before
 * its expiry. Otherwise readers return sentinels ("wrongWebToken", or "dumyKey" with an empty
 * token), which the request classes answer with a local 410. Each save with a non-null account
 * writes both layers and clears the map first, so only the last saved user stays in memory.
 */
package com.alibaba.mobileim.channel.sync;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.SettingStore;
import com.alibaba.mobileim.channel.constant.WXType;

import java.util.HashMap;
import java.util.Map;

public class TokenCache {
	private static TokenCache instance = new TokenCache();

	public static TokenCache getInstance() {
		return instance;
	}

	/**
	 * Keyed by user id; after any save each map holds one entry.
	 */
	private static final Map<String, SignTokenEntry> signEntries = new HashMap<String, SignTokenEntry>();
	private static final Map<String, WebTokenEntry> webEntries = new HashMap<String, WebTokenEntry>();

	public static class WebTokenEntry {
		private String token;
		private long expireTime;

		public long getExpireTime() {
			return this.expireTime;
		}

		public void setExpireTime(long expireTime) {
			this.expireTime = expireTime;
		}

		public String getToken() {
			return this.token;
		}

		public void setToken(String token) {
			this.token = token;
		}
	}

	public static class SignTokenEntry {

		private String uniqKey;
		private String uniqToken;
		private long expireTime;

		public String getUniqKey() {
			return this.uniqKey;
		}

		public void setUniqKey(String uniqKey) {
			this.uniqKey = uniqKey;
		}

		public String getUniqToken() {
			return this.uniqToken;
		}

		public void setUniqToken(String uniqToken) {
			this.uniqToken = uniqToken;
		}

		public long getExpireTime() {
			return this.expireTime;
		}

		public void setExpireTime(long expireTime) {
			this.expireTime = expireTime;
		}
	}

	/**
	 * True only for an unexpired, non-sentinel token of the given type; any other type byte gives
	 * false.
	 */
	public boolean isTokenValid(Account connection, byte tokenType) {
		if (tokenType == WXType.WXAppTokenType.webToken.getValue()) {
			String webToken = getWebToken(connection);
			if (TextUtils.isEmpty(webToken)
					|| webToken.equals("wrongWebToken")) {
				return false;
			}
			return true;
		} else if (tokenType == WXType.WXAppTokenType.signToken.getValue()) {
			String[] signToken = getSignToken(connection);
			// getSignToken never returns null or an array of another length, so the "dumyKey"
			// comparison is what decides.
			if (signToken == null || signToken.length != 2
					|| signToken[0].equals("dumyKey")) {
				return false;
			}
			return true;
		}
		return false;
	}

	public String getWebToken(Account connection) {
		String webToken = "wrongWebToken";
		if (connection != null) {
			long eTime;
			WebTokenEntry entry = webEntries.get(connection.getUserId());
			if (entry != null) {
				webToken = entry.getToken();
				eTime = entry.getExpireTime();
			} else {
				// Only a non-empty stored token is cached. The expiry is read regardless, and
				// without a token the sentinel stays in place.
				String storedToken = SettingStore.getString(connection.getUserId()
						+ "_wxwebtoken");
				eTime = SettingStore.getLong(connection.getUserId()
						+ "_wxwebtoken_expire");
				if (!TextUtils.isEmpty(storedToken)) {
					WebTokenEntry wEntry = new WebTokenEntry();
					wEntry.setToken(storedToken);
					wEntry.setExpireTime(eTime);
					webEntries.put(connection.getUserId(), wEntry);
					webToken = storedToken;
				}
			}
			// Example: saved at time 1,000,000 with expire 3600 gives eTime 4,600,000, and a call
			// at 4,600,000 or later returns the sentinel. The expired entry stays in the map.
			if (connection.getCurrentTime() < eTime) {
				return webToken;
			}
			return "wrongWebToken";
		}
		// A null account always gets the sentinel.
		return "wrongWebToken";
	}

	public void saveWebToken(Account connection, String webToken,
			int expireSeconds) {
		if (connection != null) {
			// The long multiply avoids int overflow; for example, 7200 adds 7,200,000 to the
			// current time.
			long expireTime = connection.getCurrentTime() + expireSeconds * 1000L;
			SettingStore.putString(connection.getUserId() + "_wxwebtoken",
					webToken);
			SettingStore.putLong(connection.getUserId()
					+ "_wxwebtoken_expire", expireTime);

			// Drops other users' entries; their next read reloads them from SettingStore.
			webEntries.clear();
			WebTokenEntry entry = new WebTokenEntry();
			entry.setToken(webToken);
			entry.setExpireTime(expireTime);
			webEntries.put(connection.getUserId(), entry);
		}
	}

	public String[] getSignToken(Account connection) {
		if (connection != null) {
			String uniqKey = "dumyKey";
			String uniqToken = "";
			long expire;
			SignTokenEntry entry = signEntries.get(connection.getUserId());
			if (entry != null) {
				uniqKey = entry.getUniqKey();
				uniqToken = entry.getUniqToken();
				expire = entry.getExpireTime();
			} else {
				String storedKey = SettingStore.getString(connection.getUserId()
						+ "_uniqKey");
				String storedToken = SettingStore.getString(connection.getUserId()
						+ "_uniqToken");
				expire = SettingStore.getLong(connection.getUserId() + "_expire");
				// Both stored values must be non-empty before they are cached; the expiry is read
				// either way.
				if (!TextUtils.isEmpty(storedKey) && !TextUtils.isEmpty(storedToken)) {
					SignTokenEntry sEntry = new SignTokenEntry();
					sEntry.setUniqKey(storedKey);
					sEntry.setUniqToken(storedToken);
					sEntry.setExpireTime(expire);
					signEntries.put(connection.getUserId(), sEntry);
					uniqKey = storedKey;
					uniqToken = storedToken;
				}
			}
			// Expired, missing or null-account cases all fall through to the sentinel pair.
			if (connection.getCurrentTime() < expire) {
				return new String[] { uniqKey, uniqToken };
			}
		}

		return new String[] { "dumyKey", "" };
	}

	public void saveSignToken(Account connection, String uniqKey,
			String uniqToken, int expireSeconds) {
		if (connection != null) {
			long expireTime = connection.getCurrentTime() + expireSeconds * 1000L;
			SettingStore.putString(connection.getUserId() + "_uniqKey",
					uniqKey);
			SettingStore.putString(connection.getUserId() + "_uniqToken",
					uniqToken);
			SettingStore.putLong(connection.getUserId() + "_expire",
					expireTime);
			String[] retSiginKeys = { uniqKey, uniqToken };
			signEntries.clear();
			SignTokenEntry entry = new SignTokenEntry();
			entry.setUniqKey(uniqKey);
			entry.setUniqToken(uniqToken);
			entry.setExpireTime(expireTime);
			signEntries.put(connection.getUserId(), entry);
		}
	}

	private TokenCache() {
	}

}
