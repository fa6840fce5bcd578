/*
 * Holds one chat message and converts it to and from a PackBuffer as a tagged field list: a count
 * byte, then a type byte before each field. setName stores the name in WxStringUtil-encoded form
 * and getName decodes it, while pack and unpack move the stored form as is. unpack needs at least
 * five fields and treats the sixth, offset, as optional.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.wxlib.util.WxStringUtil;

public class ChatMessage {
	
    /**
     * Starts at 0 and is packed as the sixth field; a message read with only five fields keeps
     * this value.
     */
    private long offset;
	
	private String name;

	private int kind;
	
	private int level;
	
	private long timestamp;
	
	private byte[] payload;
	
	public ChatMessage()
	{
		offset = 0;
	}

	public String getName() {
		return WxStringUtil.decode(name);
	}

	public void setName(String name) {
		this.name = WxStringUtil.encode(name);
	}
	
	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
	
	public long getOffset()
	{
		return offset;
	}
	
	public void setOffset(long offset)
	{
		this.offset = offset;
	}

	int packedSize() {
		// Adds 39 fixed bytes to the name and payload sizes; payload must be set first, since a
		// null payload throws here.
		return 39 + PackBuffer.stringSize(name) + payload.length;
	}

	void pack(PackBuffer b) {
		// Field count: name & kind & level & timestamp & payload & offset
		b.writeByte((byte)0x06);
		// String
		b.writeByte((byte) 64);
		// name
		b.writeString(name);
		// kind
		b.writeByte((byte) 6);
		b.writeInt(kind);
		// level
		b.writeByte((byte) 6);
		b.writeInt(level);
		// timestamp
		b.writeByte((byte) 7);
		b.writeLong(timestamp);
		// payload
		b.writeByte((byte) 64);
		b.writeBytes(payload);
		
		// Offset is tagged 8, not 7 like timestamp, and unpack checks for that same tag.
		b.writeByte((byte) 8);
		b.writeLong(offset);
	}

	void unpack(PackBuffer b) throws PackException {
		// Count
		byte count = b.readByte();
		// Fewer than five fields means a required field is missing.
		if(count < 5) throw new PackException(3, "PACK_LENGTH_ERROR");
		// String
		if(b.readHeader().type != 64) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		name = b.readString();
		// Uint32
		if(b.readHeader().type != 6) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		kind = b.readInt();
		// Uint32
		if(b.readHeader().type != 6) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		level = b.readInt();
		// Uint64
		if(b.readHeader().type != 7) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		timestamp = b.readLong();
		// Bytes
		if(b.readHeader().type != 64) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		payload = b.readBytes();
		
		// A five-field message ends here, so offset stays unchanged.
		if(count < 6) return;
		try
		{
			// Offset
			if(b.readHeader().type != 8) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
			offset = b.readLong();
		}
		catch(PackException e)
		{
			// A wrong offset tag is ignored, keeping offset as it was and skipping nothing
			// further.
			return;
		}
		// Skip remaining fields
		for(int i = 6; i < count; i++)
    	{
			// Skips fields past the sixth so longer messages still parse; for example, a count of
			// 8 skips two fields.
			b.skipField();
    	}
	}
}
