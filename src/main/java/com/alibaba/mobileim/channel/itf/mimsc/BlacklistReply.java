package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackException;

/**
 * Reply to a blacklist change: result code and the contact's id. Fields: int, string.
 */
public abstract class BlacklistReply extends ReplyPacket {

	private int retcode;

	private String contactId;

	protected BlacklistReply() {
		super(2);
	}

	@Override
	protected int fieldsSize() {
		// int field 5, string field 5 plus its bytes
		return 10 + stringSize(contactId);
	}

	@Override
	protected void writeFields() {
		writeIntField(retcode);
		writeStringField(contactId);
	}

	@Override
	protected void readFields() throws PackException {
		retcode = readIntField();
		contactId = readStringField();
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
