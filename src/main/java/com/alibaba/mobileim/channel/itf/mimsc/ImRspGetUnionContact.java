package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackException;

import java.util.List;

/**
 * Reply to a contact-list fetch: result code, contact-list timestamp and the contacts' profiles.
 * Fields: int, int, list of records; a profile record is name, avatar URL, signature, address
 * (strings) and update time (long).
 */
public class ImRspGetUnionContact extends ReplyPacket {

	private int retcode;

	private int timestamp;

	private List<UserProfile> contactList;

	public ImRspGetUnionContact() {
		super(3);
	}

	@Override
	protected int fieldsSize() {
		// two int fields of 5, list header 2 and size 4, then each record
		int size = 16;
		if (contactList != null) {
			for (UserProfile profile : contactList) {
				// count 1, four string fields of 5, long field 9, plus the strings' bytes
				size += 30 + stringSize(profile.getName()) + stringSize(profile.getAvatarUrl())
						+ stringSize(profile.getSignature()) + stringSize(profile.getAddress());
			}
		}
		return size;
	}

	@Override
	protected void writeFields() {
		writeIntField(retcode);
		writeIntField(timestamp);
		writeListField(9, contactList, this::writeProfile);
	}

	@Override
	protected void readFields() throws PackException {
		retcode = readIntField();
		timestamp = readIntField();
		contactList = readListField(this::readProfile);
	}

	private void writeProfile(UserProfile profile) {
		writeByte((byte) 5);
		writeStringField(profile.getName());
		writeStringField(profile.getAvatarUrl());
		writeStringField(profile.getSignature());
		writeStringField(profile.getAddress());
		writeByte((byte) 8);
		writeLong(profile.getUpdateTime());
	}

	private UserProfile readProfile() throws PackException {
		int count = readRecordCount(5);
		UserProfile profile = new UserProfile();
		profile.setName(readStringField());
		profile.setAvatarUrl(readStringField());
		profile.setSignature(readStringField());
		profile.setAddress(readStringField());
		expectField(8);
		profile.setUpdateTime(readLong());
		for (int i = 5; i < count; i++) {
			skipField();
		}
		return profile;
	}

	public int getRetcode() {
		return retcode;
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public List<UserProfile> getContactList() {
		return contactList;
	}

	public void setContactList(List<UserProfile> contactList) {
		this.contactList = contactList;
	}
}
