package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.ContactInfo;

/**
 * A customer-service contact: a main account and the service group that should answer, used to open
 * a conversation with whoever in the group is on duty.
 */
public class EServiceContact implements ContactInfo {

	private final String userId;
	private final int groupId;

	public EServiceContact(String userId, int groupId) {
		this.userId = userId;
		this.groupId = groupId;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	/**
	 * A service contact is shown under its account name.
	 */
	@Override
	public String getNickName() {
		return userId;
	}

	/**
	 * A service contact has no avatar of its own; null lets the UI use the default one.
	 */
	@Override
	public String getAvatarUrl() {
		return null;
	}

	@Override
	public String getSignature() {
		return null;
	}

	public int getGroupId() {
		return groupId;
	}
}
