package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;

/**
 * Nested record of the group-change packets: a contact and the group it now belongs to
 * (field count 2, then the contact id string and the group id long).
 */
public class UserChggroup {

	private String contactId;

	private long groupId;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	/** Count byte, string header and length, long header and value: 15 plus the id's bytes. */
	public int packedSize() {
		return 15 + PackBuffer.stringSize(contactId);
	}

	public void pack(PackBuffer b) {
		b.writeByte((byte) 2);
		b.writeByte((byte) 64);
		b.writeString(contactId);
		b.writeByte((byte) 7);
		b.writeLong(groupId);
	}

	public void unpack(PackBuffer b) throws PackException {
		byte count = b.readByte();
		if (count < 2) throw new PackException(3, "PACK_LENGTH_ERROR");
		if (b.readHeader().type != 64) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		contactId = b.readString();
		if (b.readHeader().type != 7) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		groupId = b.readLong();
		// skip fields added by newer senders
		for (int i = 2; i < count; i++) {
			b.skipField();
		}
	}
}
