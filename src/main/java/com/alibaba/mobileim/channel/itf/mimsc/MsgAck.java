package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.Packable;

public class MsgAck implements Packable {

	/**
	 * Flag values stored in the flag byte; packing and unpacking are done in native code, so any
	 * field layout lives there.
	 */
	public static final byte FLAG_NO = 0x0000;
	
	public static final byte FLAG_YES = 0x0001;
	
	private byte type;
	
	private byte[] payload;
	
	private byte flag;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	@Override
	public native byte[] packData();

	@Override
	public native int unpackData(byte[] buffer);

	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

}
