package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackException;

import java.util.ArrayList;

/**
 * Reply to a contact-group fetch: result code, group-list timestamp and the groups, each a
 * TokenInfo record (id, parent id, name). Fields: int, int, list of records.
 */
public class ImRspGetWwGroup extends ReplyPacket {

	private int retcode;

	private int timestamp;

	private ArrayList<TokenInfo> groupList;

	public ImRspGetWwGroup() {
		super(3);
	}

	@Override
	protected int fieldsSize() {
		// two int fields of 5, list header 2 and size 4, then each record
		int size = 16;
		if (groupList != null) {
			for (TokenInfo group : groupList) {
				size += group.packedSize();
			}
		}
		return size;
	}

	@Override
	protected void writeFields() {
		writeIntField(retcode);
		writeIntField(timestamp);
		writeListField(9, groupList, group -> group.pack(this));
	}

	@Override
	protected void readFields() throws PackException {
		retcode = readIntField();
		timestamp = readIntField();
		groupList = readListField(() -> {
			TokenInfo group = new TokenInfo();
			group.unpack(this);
			return group;
		});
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

	public ArrayList<TokenInfo> getGroupList() {
		return groupList;
	}

	public void setGroupList(ArrayList<TokenInfo> groupList) {
		this.groupList = groupList;
	}
}
