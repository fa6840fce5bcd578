package com.alibaba.mobileim.channel.message.profilecard;

import com.alibaba.mobileim.lib.model.message.ProfileCardMessage;
import com.alibaba.wxlib.util.WxStringUtil;

import org.json.JSONObject;

/**
 * Reads a stored profile-card body back into a profile-card message, by the same keys as
 * ProfileCardParser.
 */
public class ProfileCardDecoder {

	private final ProfileCardMessage message;

	public ProfileCardDecoder(ProfileCardMessage message) {
		this.message = message;
	}

	/** Returns 0 when the card was read, ProfileCardParser.ERROR_BAD_CONTENT otherwise. */
	public int decode(String content) {
		JSONObject json = ProfileCardParser.read(content);
		if (json == null) {
			return ProfileCardParser.ERROR_BAD_CONTENT;
		}
		message.setProfileCardUserId(WxStringUtil.toLocalId(json.optString(ProfileCardParser.KEY_USER_ID)));
		message.setProfileCardShowName(json.optString(ProfileCardParser.KEY_USER_NAME, null));
		message.setProfileType(json.optInt(ProfileCardParser.KEY_PROFILE_TYPE));
		return 0;
	}
}
