/*
 * Holds a start time, an end time and a label, and writes or reads them as a nested three-field
 * record inside a caller's PackBuffer, with no padding of its own. The enclosing packet writes the
 * record's tag before calling pack and reads it before calling unpack.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;

public class TokenInfo {
	
	private long startTime;
	
	private long endTime;
	
	private String label;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	

	public void pack(PackBuffer b) {
		// Field count
		b.writeByte((byte) 3);
		// Uint64
		b.writeByte((byte) 7);
		b.writeLong(startTime);
		// Uint64
		b.writeByte((byte) 7);
		b.writeLong(endTime);
		// String
		b.writeByte((byte) 64);
		b.writeString(label);
	}

	public void unpack(PackBuffer b) throws PackException {
		// Parse
		byte count = b.readByte();
		// A short field count throws with code 3 and a tag mismatch throws with code 5; the caller
		// handles both.
		if(count < 3) throw new PackException(3, "PACK_LENGTH_ERROR");
		if(b.readHeader().type != 7) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		startTime = b.readLong();

		if(b.readHeader().type != 7) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		endTime = b.readLong();

		if(b.readHeader().type != 64) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		label = b.readString();
		// Skip remaining fields
		for(int i = 3; i < count; i++)
    	{
			// Extra fields are consumed so the caller's next read starts after this record.
			b.skipField();
    	}
	}

	public int packedSize() {
		// 24 is the count byte, three tag bytes, two 8-byte longs and 4 bytes not covered by
		// stringSize.
		return 24 + PackBuffer.stringSize(label);
	}

}
