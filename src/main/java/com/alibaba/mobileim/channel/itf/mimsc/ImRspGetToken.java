package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackException;

/**
 * Reply to a token request: result code, token type and the token, a JSON text whose keys
 * depend on the type. Fields: int, byte, string.
 */
public class ImRspGetToken extends ReplyPacket {

	private int retcode;

	private byte type;

	private String token;

	public ImRspGetToken() {
		super(3);
	}

	@Override
	protected int fieldsSize() {
		// int field 5, byte field 2, string field 5 plus its bytes
		return 12 + stringSize(token);
	}

	@Override
	protected void writeFields() {
		writeIntField(retcode);
		writeByte((byte) 2);
		writeByte(type);
		writeStringField(token);
	}

	@Override
	protected void readFields() throws PackException {
		retcode = readIntField();
		expectField(2);
		type = readByte();
		token = readStringField();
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
