package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to a contact deletion: result code, the new contact-list timestamp and the deleted ids.
 * Fields: int, int, list of strings.
 */
public class ImRspDelcontact extends PackBuffer implements Packable {

	private int retcode;

	private int timestamp;

	private List<String> contactList;

	@Override
	public byte[] packData() {
		// count 1, two int fields of 5, list header 2 and size 4, then length and bytes per id
		int size = 17;
		if (contactList != null) {
			for (String id : contactList) {
				size += 4 + stringSize(id);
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
		writeByte((byte) 64);
		if (contactList == null) {
			writeInt(0);
		} else {
			writeInt(contactList.size());
			for (String id : contactList) {
				writeString(id);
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
			contactList = new ArrayList<String>(len);
			for (int i = 0; i < len; i++) {
				contactList.add(readString());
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

	public List<String> getContactList() {
		return contactList;
	}

	public void setContactList(List<String> contactList) {
		this.contactList = contactList;
	}
}
