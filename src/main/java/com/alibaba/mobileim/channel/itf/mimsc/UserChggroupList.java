/*
 * Writes and reads a nested three-field record inside a caller's PackBuffer: a flag byte, a vector
 * of UserChggroup records and a version int. Each group packs and unpacks itself in turn, so list
 * order is wire order. packedSize sums the groups' own sizes without rounding, leaving padding to
 * the enclosing packet.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.ArrayList;

public class UserChggroupList {
	
	public static final int KIND_FIRST = 0;
	
	public static final int KIND_SECOND = 1;
	
	public static final int KIND_THIRD = 2;
	
	private byte flag;
	
	private ArrayList<UserChggroup> groups;
	
	private int version;
	
	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public ArrayList<UserChggroup> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<UserChggroup> groups) {
		this.groups = groups;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}


	public int packedSize() {
		// 14 is the count byte, three field tags, the element tag, the flag byte and two 4-byte
		// ints: the vector count and the version.
		int size = 14;
		if(groups != null)
    	{
    	    for(int i = 0; i < groups.size(); i++)
    	    {
    	    	size += groups.get(i).packedSize();
    	    }
    	}
		return size;
	}
	

	public void pack(PackBuffer b) {
		
		// Field count
		b.writeByte((byte) 3);
		b.writeByte((byte) 2);
		// Uint8 flag
		b.writeByte(flag);
		// Vector of groups
    	b.writeByte((byte) 80);
    	b.writeByte((byte) 9);
    	// A null list is written as an empty vector, and unpack always produces a non-null list.
    	if(groups == null)
    	{
    		// Count is zero
    		b.writeInt(0);
    	}
    	else
    	{
    		// Count
    		b.writeInt(groups.size());
    	    for(int i = 0; i < groups.size(); i++)
    	    {
    	    	groups.get(i).pack(b);
    	    }
    	}
		b.writeByte((byte) 6);
		b.writeInt(version);
	}

	public void unpack(PackBuffer b) throws PackException {
		// Parse
		byte count = b.readByte();
		if(count < 3) throw new PackException(3, "PACK_LENGTH_ERROR");
		if(b.readHeader().type != 2) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		flag = b.readByte();
		if(b.readHeader().type != 80) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		int len = b.readInt();
		// Lengths over 10485760 are rejected with code 3 before allocating. Each group is unpacked
		// straight from the shared buffer, so a failure in any group aborts the whole record.
		if(len > 10485760) throw new PackException(3, "PACK_LENGTH_ERROR");
		groups = new ArrayList<UserChggroup>(len);
		for(int i = 0; i < len; i++)
		{
			UserChggroup atuser = new UserChggroup();
			atuser.unpack(b);
			groups.add(atuser);
		}
		if(b.readHeader().type != 6) throw new PackException(5, "PACK_TYPEMATCH_ERROR");
		version = b.readInt();
		// Skip remaining fields
		for(int i = 3; i < count; i++)
    	{
			// Fields beyond the third are skipped so the enclosing parser stays aligned.
			b.skipField();
    	}
	}
}
