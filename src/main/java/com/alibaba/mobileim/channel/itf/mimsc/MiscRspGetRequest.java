package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

/**
 * Reply to a miscellaneous request (such as an auth-code check): result code and the reply
 * body, itself a packet of the request's kind (AuthCodeRsp for an auth code). Fields: int, bytes.
 */
public class MiscRspGetRequest extends PackBuffer implements Packable {

	private int retcode;

	private byte[] rspData;

	@Override
	public byte[] packData() {
		// count 1, int field 5, bytes field 5 plus the bytes
		byte[] data = new byte[padded(11 + (rspData == null ? 0 : rspData.length))];
		initPack(data);
		writeHead(0);
		writeByte((byte) 2);
		writeByte((byte) 6);
		writeInt(retcode);
		writeByte((byte) 64);
		writeBytes(rspData);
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
			rspData = readBytes();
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

	public byte[] getRspData() {
		return rspData;
	}

	public void setRspData(byte[] rspData) {
		this.rspData = rspData;
	}
}
