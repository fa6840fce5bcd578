package com.alibaba.mobileim.channel.message.profilecard;

import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.wxlib.util.WxStringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a profile-card body, a JSON object with userId, userName (the keys profile packets use)
 * and profileType, into a profile-card item.
 */
public class ProfileCardParser {

	static final String KEY_USER_ID = "userId";
	static final String KEY_USER_NAME = "userName";
	static final String KEY_PROFILE_TYPE = "profileType";

	/** parse's result for a body that is not a JSON object or names no user. */
	public static final int ERROR_BAD_CONTENT = 1;

	private final ProfileMessageItem item;

	public ProfileCardParser(ProfileMessageItem item) {
		this.item = item;
	}

	/** Returns 0 when the card was read, ERROR_BAD_CONTENT otherwise. */
	public int parse(String content) {
		JSONObject json = read(content);
		if (json == null) {
			return ERROR_BAD_CONTENT;
		}
		item.setUserId(WxStringUtil.toLocalId(json.optString(KEY_USER_ID)));
		item.setShowName(json.optString(KEY_USER_NAME, null));
		item.setProfileType(json.optInt(KEY_PROFILE_TYPE));
		return 0;
	}

	/** The card body as JSON, or null when it is not a JSON object with a user id. */
	static JSONObject read(String content) {
		if (content == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(content);
			return json.has(KEY_USER_ID) ? json : null;
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			return null;
		}
	}
}
