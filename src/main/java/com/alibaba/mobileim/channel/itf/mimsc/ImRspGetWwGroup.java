package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

import java.util.ArrayList;

/**
 * Reply to a contact-group fetch: result code, group-list timestamp and the groups, each a
 * TokenInfo record (id, parent id, name). Fields: int, int, list of records.
 */
public class ImRspGetWwGroup extends PackBuffer implements Packable {

	private int retcode;

	private int timestamp;

	private ArrayList<TokenInfo> groupList;

	@Override
	public byte[] packData() {
		// count 1, two int fields of 5, list header 2 and size 4, then each record
		int size = 17;
		if (groupList != null) {
			for (TokenInfo group : groupList) {
				size += group.packedSize();
			}
		}
		byte[] data = new byte[padded(size)];
		initPack(data);
		writeHead(0);
		writeByte((byte) 3);
		writeByte((byte) 6);
		writeInt(retcode);
		writeByte((byte) 6);
		writeInt(timestamp);
		writeByte((byte) 80);
		writeByte((byte) 9);
		if (groupList == null) {
			writeInt(0);
		} else {
			writeInt(groupList.size());
			for (TokenInfo group : groupList) {
				group.pack(this);
			}
		}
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
			if (readFieldType().baseType != 6) {
				return 5;
			}
			timestamp = readInt();
			if (readFieldType().baseType != 80) {
				return 5;
			}
			int len = readInt();
			if (len > 10485760) {
				throw new PackException(3, "PACK_LENGTH_ERROR");
			}
			groupList = new ArrayList<TokenInfo>(len);
			for (int i = 0; i < len; i++) {
				TokenInfo group = new TokenInfo();
				group.unpack(this);
				groupList.add(group);
			}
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
