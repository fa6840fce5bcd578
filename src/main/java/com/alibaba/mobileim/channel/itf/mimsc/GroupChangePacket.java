/*
 * Encodes and decodes a three-field group change record: a group id, a nested TokenInfo written
 * inline by TokenInfo.pack, and a sequence number. The packet is its own PackBuffer, so packData
 * and unpackData reset and reuse the instance's buffer position.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

public class GroupChangePacket extends PackBuffer implements Packable {
	
	public static final int TYPE_CODE = android.R.attr.protectionLevel;
	
	private int groupId;
	
	private TokenInfo change;
	
	private int sequence;
	
	public GroupChangePacket()
	{
		// Starts with an empty TokenInfo, so packedSize and writeBody can call into change without
		// a null check.
		change = new TokenInfo();
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public TokenInfo getChange() {
		return change;
	}

	public void setChange(TokenInfo change) {
		this.change = change;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int packedSize() {
		// 12 is the count byte, three tag bytes and two 4-byte ints. The nested record adds its
		// own size, and the sum is rounded up to a multiple of 8.
		int size = 12;
		size += change.packedSize();
		int mo = size%8;
		if(mo != 0)
		{
			size += 8 - mo;
		}
		return size;
	}
	
	private void writeBody()
	{
		setPosition(0);
		writeByte((byte) 3);
		writeByte((byte) 6);
		writeInt(groupId);
		writeByte((byte) 9);
		change.pack(this);
		writeByte((byte) 6);
		writeInt(sequence);
	}
	
	@Override
	public byte[] packData()
	{
		byte[] header = new byte[packedSize()];
		this.setWriteBuffer(header);
		writeBody();
		return header;
	}
	
	private int parseBody(byte[] data) 
	{
		try
		{
			setReadBuffer(data);
			byte count = readByte();
			if(count < 3) return 3;
			if(readHeader().type != 6) return 5;
			groupId = readInt();
			if(readHeader().type != 9) return 5;
			// A fresh TokenInfo is unpacked rather than reusing the current one. Its unpack
			// consumes any extra nested fields, so the sequence tag is read from the right place.
			change = new TokenInfo();
			change.unpack(this);
			if(readHeader().type != 6) return 5;
			sequence = readInt();
		}
		catch(PackException e)
		{
			e.printStackTrace();
			// PackException keeps its own code and other exceptions become 7. Top-level fields
			// after the third are left unread.
			return e.getErrcode();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		    return 7;
		}
		return 0;
	}
	
	@Override
	public int unpackData(byte[] data) {
		return parseBody(data);
	}

}
