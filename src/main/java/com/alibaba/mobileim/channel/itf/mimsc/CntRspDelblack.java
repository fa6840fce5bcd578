package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

/**
 * Reply to removing a contact from the blacklist: result code and the contact's id. Fields: int, string.
 */
public class CntRspDelblack extends PackBuffer implements Packable {

	private int retcode;

	private String contactId;

	@Override
	public byte[] packData() {
		// count 1, int field 5, string field 5 plus its bytes
		byte[] data = new byte[padded(11 + stringSize(contactId))];
		initPack(data);
		writeHead(0);
		writeByte((byte) 2);
		writeByte((byte) 6);
		writeInt(retcode);
		writeByte((byte) 64);
		writeString(contactId);
		return data;
	}

	@Override
	public int unpackData(byte[] data) {
		try {
			initUnpack(data);
			byte count = readByte();
			if (count < 2) {
				return 3;
			}
			if (readFieldType().baseType != 6) {
				return 5;
			}
			retcode = readInt();
			if (readFieldType().baseType != 64) {
				return 5;
			}
			contactId = readString();
			for (int i = 2; i < count; i++) {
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

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
}
