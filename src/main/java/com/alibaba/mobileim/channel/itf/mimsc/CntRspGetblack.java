package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackException;

import java.util.ArrayList;

/**
 * Reply to a blacklist fetch: result code, list timestamp, count and the blacklisted contact ids.
 * Fields: int, int, int, list of strings.
 */
public class CntRspGetblack extends ReplyPacket {

	private int retcode;

	private int timestamp;

	private int count;

	private ArrayList<String> contactList;

	public CntRspGetblack() {
		super(4);
	}

	@Override
	protected int fieldsSize() {
		// three int fields of 5, list header 2 and size 4, then the ids
		return 21 + stringListSize(contactList);
	}

	@Override
	protected void writeFields() {
		writeIntField(retcode);
		writeIntField(timestamp);
		writeIntField(count);
		writeListField(64, contactList, this::writeString);
	}

	@Override
	protected void readFields() throws PackException {
		retcode = readIntField();
		timestamp = readIntField();
		count = readIntField();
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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<String> getContactList() {
		return contactList;
	}

	public void setContactList(ArrayList<String> contactList) {
		this.contactList = contactList;
	}
}
