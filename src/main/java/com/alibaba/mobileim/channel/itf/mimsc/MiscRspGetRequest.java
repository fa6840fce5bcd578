package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackException;

/**
 * Reply to a miscellaneous request (such as an auth-code check): result code and the reply
 * body, itself a packet of the request's kind (AuthCodeRsp for an auth code). Fields: int, bytes.
 */
public class MiscRspGetRequest extends ReplyPacket {

	private int retcode;

	private byte[] rspData;

	public MiscRspGetRequest() {
		super(2);
	}

	@Override
	protected int fieldsSize() {
		// int field 5, bytes field 5 plus the bytes
		return 10 + (rspData == null ? 0 : rspData.length);
	}

	@Override
	protected void writeFields() {
		writeIntField(retcode);
		writeByte((byte) 64);
		writeBytes(rspData);
	}

	@Override
	protected void readFields() throws PackException {
		retcode = readIntField();
		expectField(64);
		rspData = readBytes();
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
