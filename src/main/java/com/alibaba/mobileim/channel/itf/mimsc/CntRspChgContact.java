package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackException;

/**
 * Reply to a contact change (such as a new remark name): the new contact-list timestamp.
 * Fields: int.
 */
public class CntRspChgContact extends ReplyPacket {

	private int timestamp;

	public CntRspChgContact() {
		super(1);
	}

	@Override
	protected int fieldsSize() {
		return 5;
	}

	@Override
	protected void writeFields() {
		writeIntField(timestamp);
	}

	@Override
	protected void readFields() throws PackException {
		timestamp = readIntField();
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
}
