package com.alibaba.mobileim.lib.model.message;

/**
 * A profile-card message (subtype 52) as the kit keeps it: the message row plus the recommended
 * user read from its body by ProfileCardDecoder.
 */
public class ProfileCardMessage extends Message {

	private int profileType;
	private String profileCardUserId;
	private String profileCardShowName;

	public ProfileCardMessage() {
	}

	public ProfileCardMessage(long msgId) {
		super(msgId);
	}

	/** 1 when the card is shown by its show name, otherwise by the short user id. */
	public int getProfileType() {
		return profileType;
	}

	public void setProfileType(int profileType) {
		this.profileType = profileType;
	}

	public String getProfileCardUserId() {
		return profileCardUserId;
	}

	public void setProfileCardUserId(String profileCardUserId) {
		this.profileCardUserId = profileCardUserId;
	}

	public String getProfileCardShowName() {
		return profileCardShowName;
	}

	public void setProfileCardShowName(String profileCardShowName) {
		this.profileCardShowName = profileCardShowName;
	}
}
