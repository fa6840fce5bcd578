/*
 * One six-field record inside ItemListPacket, made of four single-byte fields and two strings.
 * computeLength tells the packet how many bytes writeTo needs. writeTo emits a field count and
 * tag-prefixed values into the packet's buffer, and readFrom checks each tag while reading the
 * values back in the same order.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;

public class ItemRecord {
	public byte getKind() {
		return kind;
	}
	public void setKind(byte kind) {
		this.kind = kind;
	}
	public byte getVersion() {
		return version;
	}
	public void setVersion(byte version) {
		this.version = version;
	}
	public byte getPriority() {
		return priority;
	}
	public void setPriority(byte priority) {
		this.priority = priority;
	}
	public byte getLevel() {
		return level;
	}
	public void setLevel(byte level) {
		this.level = level;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	int computeLength() {
		// 19 is the fixed part, covering the 11 bytes of count, tags and byte values that writeTo
		// writes plus the rest of its constant overhead; key and value each add
		// PackBuffer.stringLength. Keep it in step with writeTo, since ItemListPacket sizes its
		// array from this sum.
		return 19 + PackBuffer.stringLength(key) + PackBuffer.stringLength(value);
	}
	
	void writeTo(PackBuffer out) {
		// The field count written is 6 here, and readers skip any fields beyond the ones they
		// know.
		out.writeByte((byte)6);
		
		out.writeByte((byte)2);
		out.writeByte(kind);
	
		out.writeByte((byte)2);
		out.writeByte(version);
	
		out.writeByte((byte)2);
		out.writeByte(priority);
	
		out.writeByte((byte)2);
		out.writeByte(level);
	
		out.writeByte((byte)64);
		out.writeString(key);
	
		out.writeByte((byte)64);
		out.writeString(value);		
	}
	
	void readFrom(PackBuffer in) throws PackException {
		// The count is a signed byte, so a sender's count above 127 reads as negative and fails
		// the check below with code 3.
		byte len = in.readByte();
		
		if(len < 6) throw new PackException(3, "PACK_LENGTH_ERROR");
		
		if(in.readFieldType().baseType != 2) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		
		kind = in.readByte();
		
		if(in.readFieldType().baseType != 2) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		
		version = in.readByte();
		
		if(in.readFieldType().baseType != 2) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		
		priority = in.readByte();
		
		if(in.readFieldType().baseType != 2) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		
		level = in.readByte();
		
		if(in.readFieldType().baseType != 64) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		
		key = in.readString();
		
		if(in.readFieldType().baseType != 64) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		
		value = in.readString();		
		
		// skip fields added by newer protocol versions
		for(int i = 6; i < len; ++i) in.skipField();		
	}
	
	private byte kind;
	private byte version;
	private byte priority;
	private byte level;
	private String key;
	private String value;
}
