/*
 * Encodes and decodes a two-field record, a string key followed by a 64-bit timestamp, using the
 * packet itself as the PackBuffer. packData fills an exactly sized array from position 0.
 * unpackData reads the fields back in the same order and returns 0 or an error code.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

public class TimestampedPacket extends PackBuffer implements Packable {
	
	public static final int TYPE_CODE = 0x0200000B;
	
	private String key;
	
	private long timestamp;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int packedSize() {
		// 15 is the count byte, two tag bytes, the 8-byte timestamp and 4 bytes not covered by
		// stringSize. If stringSize(key) is 9, then 15 + 9 = 24 needs no padding, while 10 gives
		// 25, padded to 32.
		int size = 15;
		size += PackBuffer.stringSize(key);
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
		writeByte((byte) 2);
		writeByte((byte) 64);
		writeString(key);
		writeByte((byte) 7);
		writeLong(timestamp);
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
			// Fewer than two fields is code 3; fields beyond the second are ignored.
			if(count < 2) return 3;
			if(readHeader().type != 64) return 5;
			key = readString();
			if(readHeader().type != 7) return 5;
			timestamp = readLong();
		}
		catch(PackException e)
		{
			e.printStackTrace();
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
