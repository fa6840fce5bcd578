package com.alibaba.wxlib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Wire form of the strings the IM kit sends and receives: names, tokens and account ids travel
 * URL-escaped (UTF-8), so ASCII ids are unchanged and other characters become %XX. Account-prefix
 * rules (cntaobao, cnhhupan, ...) are not applied here; they stay in ImUtils.
 */
public class WxStringUtil {
	private static final String CHARSET = "UTF-8";

	/**
	 * Plain text to its wire form. Null stays null.
	 */
	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always present.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Wire form back to plain text. Null stays null; text that is not valid escaping is returned
	 * unchanged.
	 */
	public static String decode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLDecoder.decode(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	/**
	 * Account id as sent to the server (tribe packets, @-member lists, acks). Callers lower-case
	 * the id first.
	 */
	public static String toServerId(String userId) {
		return encode(userId);
	}

	/**
	 * Account id as received from the server in a message's fromId, in local form.
	 */
	public static String toLocalId(String serverId) {
		return decode(serverId);
	}

	/**
	 * The uid field of tribe operation packets; the same wire form as toServerId.
	 */
	public static String encodeUid(String uid) {
		return toServerId(uid);
	}

	/**
	 * Reads a uid field written by encodeUid.
	 */
	public static String decodeUid(String uid) {
		return toLocalId(uid);
	}

	/**
	 * Account id for the uid parameter of download and file URLs.
	 */
	public static String toUid(String userId) {
		return toServerId(userId);
	}

	/**
	 * Canonical local form of an id read from a cloud reply: decoded, trimmed and lower-cased, the
	 * form in which ids are sent.
	 */
	public static String normalizeId(String id) {
		String decoded = decode(id);
		if (decoded == null) {
			return null;
		}
		return decoded.trim().toLowerCase(Locale.US);
	}

	/**
	 * A nick as a members reply carries it (wire form) back to plain text; null stays null.
	 */
	public static String convertNick(String nick) {
		return decode(nick);
	}

	/**
	 * The main account of an id: a sub-account id "main:sub" becomes "main"; ids without ':' are
	 * unchanged (the rule SwitchableEncoder applies when enabled).
	 */
	public static String convertUserId(String userId) {
		if (userId == null) {
			return null;
		}
		int index = userId.indexOf(':');
		return index == -1 ? userId : userId.substring(0, index);
	}
}
