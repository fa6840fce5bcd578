/*
 * A top-level packet carrying one vector of UserChggroup records, acting as its own PackBuffer.
 * packData sizes the array from the items' sizes, rounds up to a multiple of 8, and has each item
 * pack itself into this buffer. unpackData reads the count and unpacks each item in order.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

import java.util.ArrayList;
import java.util.List;

public class UserChggroupPacket extends PackBuffer implements Packable {
	
	public static final int TYPE_CODE = 0x0200000C;
	
	private List<UserChggroup> items;
	
	public List<UserChggroup> getItems() {
		return items;
	}

	public void setItems(List<UserChggroup> items) {
		this.items = items;
	}

	
	public int packedSize() {
		// 7 is the count byte, the vector and element tags and the 4-byte item count. If the items
		// total 30 bytes, 37 rounds up to 40.
		int size = 7;
		if(items != null)
    	{
    	    for(int i = 0; i < items.size(); i++)
    	    {
    	    	size += items.get(i).packedSize();
    	    }
    	}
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
		writeByte((byte) 1);
    	writeByte((byte) 80);
    	writeByte((byte) 9);
    	// A null list packs as an empty vector.
    	if(items == null)
    	{
    		// Count is zero
    		writeInt(0);
    	}
    	else
    	{
    		// Count
    		writeInt(items.size());
    	    for(int i = 0; i < items.size(); i++)
    	    {
    	    	items.get(i).pack(this);
    	    }
    	}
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
			if(count < 1) return 3;
			if(readHeader().type != 80) return 5;
			int len = readInt();
			// Counts over 10485760 become code 3. A failure inside any item's unpack returns that
			// item's code, leaving items partly filled.
			if(len > 10485760) throw new PackException(3, "PACK_LENGTH_ERROR");
			items = new ArrayList<UserChggroup>(len);
			for(int i = 0; i < len; i++)
			{
				UserChggroup item = new UserChggroup();
				item.unpack(this);
				items.add(item);
			}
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
