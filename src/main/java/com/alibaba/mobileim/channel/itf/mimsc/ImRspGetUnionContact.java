package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to a contact-list fetch: result code, contact-list timestamp and the contacts' profiles.
 * Fields: int, int, list of records; a profile record is name, avatar URL, signature, address
 * (strings) and update time (long).
 */
public class ImRspGetUnionContact extends PackBuffer implements Packable {

	private int retcode;

	private int timestamp;

	private List<UserProfile> contactList;

	@Override
	public byte[] packData() {
		// count 1, two int fields of 5, list header 2 and size 4, then each record
		int size = 17;
		if (contactList != null) {
			for (UserProfile profile : contactList) {
				// count 1, four string fields of 5, long field 9, plus the strings' bytes
				size += 30 + stringSize(profile.getName()) + stringSize(profile.getAvatarUrl())
						+ stringSize(profile.getSignature()) + stringSize(profile.getAddress());
			}
		}
		byte[] data = new byte[padded(size)];
		initPack(data);
		writeHead(0);
		writeByte((byte) 3);
		writeByte((byte) 6);
		writeInt(retcode);
		writeByte((byte) 6);
		writeInt(timestamp);
		writeByte((byte) 80);
		writeByte((byte) 9);
		if (contactList == null) {
			writeInt(0);
		} else {
			writeInt(contactList.size());
			for (UserProfile profile : contactList) {
				writeByte((byte) 5);
				writeByte((byte) 64);
				writeString(profile.getName());
				writeByte((byte) 64);
				writeString(profile.getAvatarUrl());
				writeByte((byte) 64);
				writeString(profile.getSignature());
				writeByte((byte) 64);
				writeString(profile.getAddress());
				writeByte((byte) 8);
				writeLong(profile.getUpdateTime());
			}
		}
		return data;
	}

	@Override
	public int unpackData(byte[] data) {
		try {
			initUnpack(data);
			byte count = readByte();
			if (count < 3) {
				return 3;
			}
			if (readFieldType().baseType != 6) {
				return 5;
			}
			retcode = readInt();
			if (readFieldType().baseType != 6) {
				return 5;
			}
			timestamp = readInt();
			if (readFieldType().baseType != 80) {
				return 5;
			}
			int len = readInt();
			if (len > 10485760) {
				throw new PackException(3, "PACK_LENGTH_ERROR");
			}
			contactList = new ArrayList<UserProfile>(len);
			for (int i = 0; i < len; i++) {
				contactList.add(readProfile());
			}
			for (int i = 3; i < count; i++) {
				skipField();
			}
		} catch (PackException e) {
			return e.getErrcode();
		} catch (Exception e) {
			return 7;
		}
		return 0;
	}

	private UserProfile readProfile() throws PackException {
		byte count = readByte();
		if (count < 5) {
			throw new PackException(3, "PACK_LENGTH_ERROR");
		}
		UserProfile profile = new UserProfile();
		profile.setName(readStringField());
		profile.setAvatarUrl(readStringField());
		profile.setSignature(readStringField());
		profile.setAddress(readStringField());
		if (readFieldType().baseType != 8) {
			throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		}
		profile.setUpdateTime(readLong());
		for (int i = 5; i < count; i++) {
			skipField();
		}
		return profile;
	}

	private String readStringField() throws PackException {
		if (readFieldType().baseType != 64) {
			throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		}
		return readString();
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
