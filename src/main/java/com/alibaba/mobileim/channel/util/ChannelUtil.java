package com.alibaba.mobileim.channel.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelConfig;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Small helpers of the channel layer: local message ids, names of cached files derived from their
 * URLs, and the key that decrypts cloud replies.
 */
public class ChannelUtil {

	private static final AtomicLong lastMsgId = new AtomicLong();

	/**
	 * A local message id for a message whose packet carries none: the current time in
	 * microseconds, raised above the previous id so ids never repeat within the process.
	 */
	public static long newMsgId() {
		long candidate = System.currentTimeMillis() * 1000L;
		while (true) {
			long last = lastMsgId.get();
			long next = Math.max(candidate, last + 1);
			if (lastMsgId.compareAndSet(last, next)) {
				return next;
			}
		}
	}

	/**
	 * Id for a received tribe message without one; the same sequence as newMsgId.
	 */
	public static long generateUuid() {
		return newMsgId();
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text (32 characters); null for null.
	 */
	public static String md5(String text) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Key for decrypting cloud replies (BaseCloudRequest.decryptResponse): the MD5 hex of the cloud
	 * token, which is exactly the 32 characters the AES key is built from. Null for null.
	 */
	public static String deriveKey(String cloudToken) {
		return md5(cloudToken);
	}

	/**
	 * Name under which received files and played audio are kept in MediaPaths.FILE_DIR: the MD5 of
	 * the content URL.
	 */
	public static String md5FileName(String content) {
		return md5(content);
	}

	/**
	 * Name of a downloaded image in MediaPaths.IMAGE_CACHE_DIR: the MD5 of its URL.
	 */
	public static String toCacheFileName(String url) {
		return md5(url);
	}

	/**
	 * Name of a downloaded audio message in MediaPaths.AUDIO_DIR: the MD5 of its URL.
	 */
	public static String getFileKey(String url) {
		return md5(url);
	}

	/**
	 * Name of media fetched into MediaPaths.downloadDir: the MD5 of its URL.
	 */
	public static String toFileName(String url) {
		return md5(url);
	}

	/**
	 * Name of a server-pushed resource (such as the splash image) in MediaPaths.dir: the MD5 of its
	 * URL.
	 */
	public static String getFileName(String url) {
		return md5(url);
	}

	/**
	 * Disk-cache key of a drawn goods card: the MD5 of the image URL.
	 */
	public static String hashKey(String url) {
		return md5(url);
	}

	/**
	 * The file id of an uploaded file URL: its fileId query parameter when present, otherwise the
	 * MD5 of the URL.
	 */
	public static String getFileId(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		Uri uri = Uri.parse(url);
		if (uri.isHierarchical()) {
			String fileId = uri.getQueryParameter("fileId");
			if (!TextUtils.isEmpty(fileId)) {
				return fileId;
			}
		}
		return md5(url);
	}

	/**
	 * A URL or name made safe as a single file name: every character other than letters, digits,
	 * '.', '_' and '-' becomes '_'.
	 */
	public static String sanitizeFileName(String name) {
		if (name == null) {
			return null;
		}
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * params (may be null) with the account's sign token added: "uid" (the user id), "sign_key"
	 * (the token's key; "dumyKey" when there is no valid token, which SignKeyHttpRequest answers with
	 * a local 410 so the token is fetched) and "sign" (md5 of the token and the uid).
	 */
	public static java.util.Map<String, String> addAccountParams(com.alibaba.mobileim.channel.Account account,
			java.util.Map<String, String> params) {
		java.util.Map<String, String> all = params == null ? new java.util.HashMap<String, String>() : params;
		String[] sign = com.alibaba.mobileim.channel.sync.TokenCache.getInstance().getSignToken(account);
		all.put("uid", account.getUserId());
		all.put("sign_key", sign[0]);
		all.put("sign", md5(sign[1] + account.getUserId()));
		return all;
	}

	/**
	 * Fills a location item (subtype 8, a "G" fragment) from its text "longitude,latitude,address":
	 * the content becomes the address and the extra info keeps the whole text with the coordinates.
	 * Text of another shape stays the content as it is.
	 */
	public static void applyTextExtra(String text, com.alibaba.mobileim.channel.message.MessageItem item) {
		item.setMsgExInfo(text);
		String[] parts = text == null ? new String[0] : text.split(",", 3);
		item.setContent(parts.length == 3 ? parts[2] : text);
	}

	/** The push service class that the app declares when it ships the kit's push channel (xpush). */
	private static final String XPUSH_SERVICE = "com.alibaba.tcms.service.TCMSService";

	/**
	 * True when the app has the kit's push channel: its push service is declared in the app's
	 * manifest. Its client id is then reported to the IM server after login.
	 */
	public static boolean isXpushEnabled() {
		Context context = ChannelConfig.getContext();
		if (context == null) {
			return false;
		}
		try {
			context.getPackageManager().getServiceInfo(new ComponentName(context, XPUSH_SERVICE), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
