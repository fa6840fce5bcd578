package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

/**
 * Reply to a contact change (such as a new remark name): the new contact-list timestamp.
 * Fields: int.
 */
public class CntRspChgContact extends PackBuffer implements Packable {

	private int timestamp;

	@Override
	public byte[] packData() {
		// count 1, int field 5
		byte[] data = new byte[padded(6)];
		initPack(data);
		writeHead(0);
		writeByte((byte) 1);
		writeByte((byte) 6);
		writeInt(timestamp);
		return data;
	}

	@Override
	public int unpackData(byte[] data) {
		try {
			initUnpack(data);
			byte count = readByte();
			if (count < 1) {
				return 3;
			}
			if (readFieldType().baseType != 6) {
				return 5;
			}
			timestamp = readInt();
			for (int i = 1; i < count; i++) {
				skipField();
			}
		} catch (PackException e) {
			return e.getErrcode();
		} catch (Exception e) {
			return 7;
		}
		return 0;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
}
