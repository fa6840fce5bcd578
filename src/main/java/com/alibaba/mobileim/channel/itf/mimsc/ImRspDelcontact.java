package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackException;

import java.util.List;

/**
 * Reply to a contact deletion: result code, the new contact-list timestamp and the deleted ids.
 * Fields: int, int, list of strings.
 */
public class ImRspDelcontact extends ReplyPacket {

	private int retcode;

	private int timestamp;

	private List<String> contactList;

	public ImRspDelcontact() {
		super(3);
	}

	@Override
	protected int fieldsSize() {
		// two int fields of 5, list header 2 and size 4, then the ids
		return 16 + stringListSize(contactList);
	}

	@Override
	protected void writeFields() {
		writeIntField(retcode);
		writeIntField(timestamp);
		writeListField(64, contactList, this::writeString);
	}

	@Override
	protected void readFields() throws PackException {
		retcode = readIntField();
		timestamp = readIntField();
		contactList = readListField(this::readString);
	}

	public int getRetcode() {
		return retcode;
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public List<String> getContactList() {
		return contactList;
	}

	public void setContactList(List<String> contactList) {
		this.contactList = contactList;
	}
}
