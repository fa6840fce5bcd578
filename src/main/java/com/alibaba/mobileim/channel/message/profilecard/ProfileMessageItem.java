package com.alibaba.mobileim.channel.message.profilecard;

import com.alibaba.mobileim.channel.message.MessageItem;

/**
 * A profile-card message (subtype 52) in the channel layer: it recommends the user getUserId()
 * names, shown as getShowName() when getProfileType() is 1.
 */
public class ProfileMessageItem extends MessageItem {

	private int profileType;
	private String showName;
	/** The undecoded card body, kept only when it could not be parsed. */
	private byte[] rawData;

	public ProfileMessageItem(long msgId) {
		super(msgId);
	}

	public int getProfileType() {
		return profileType;
	}

	public void setProfileType(int profileType) {
		this.profileType = profileType;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public byte[] getRawData() {
		return rawData;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}
}
