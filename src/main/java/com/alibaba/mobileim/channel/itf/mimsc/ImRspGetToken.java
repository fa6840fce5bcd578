package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

/**
 * Reply to a token request: result code, token type and the token, a JSON text whose keys
 * depend on the type. Fields: int, byte, string.
 */
public class ImRspGetToken extends PackBuffer implements Packable {

	private int retcode;

	private byte type;

	private String token;

	@Override
	public byte[] packData() {
		// count 1, int field 5, byte field 2, string field 5 plus its bytes
		byte[] data = new byte[padded(13 + stringSize(token))];
		initPack(data);
		writeHead(0);
		writeByte((byte) 3);
		writeByte((byte) 6);
		writeInt(retcode);
		writeByte((byte) 2);
		writeByte(type);
		writeByte((byte) 64);
		writeString(token);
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
			if (readFieldType().baseType != 2) {
				return 5;
			}
			type = readByte();
			if (readFieldType().baseType != 64) {
				return 5;
			}
			token = readString();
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

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
