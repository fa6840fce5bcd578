package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

/**
 * Reply to a tribe request: result code, the reply body as JSON text (read by the
 * channel.itf.json tribe packets) and an error message. Fields: int, string, string.
 */
public class ImRspTribe extends PackBuffer implements Packable {

	private int retcode;

	private String rspData;

	private String errorMessage;

	@Override
	public byte[] packData() {
		// count 1, int field 5, two string fields of 5 plus their bytes
		byte[] data = new byte[padded(16 + stringSize(rspData) + stringSize(errorMessage))];
		initPack(data);
		writeHead(0);
		writeByte((byte) 3);
		writeByte((byte) 6);
		writeInt(retcode);
		writeByte((byte) 64);
		writeString(rspData);
		writeByte((byte) 64);
		writeString(errorMessage);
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
			if (readFieldType().baseType != 64) {
				return 5;
			}
			rspData = readString();
			if (readFieldType().baseType != 64) {
				return 5;
			}
			errorMessage = readString();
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

	public String getRspData() {
		return rspData;
	}

	public void setRspData(String rspData) {
		this.rspData = rspData;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
