/*
 * Encodes and decodes a message holding a status byte and a list of ItemRecord entries. packData
 * sizes a fresh array with getPackedLength, points the inherited writer at it and has writeBody
 * fill it from offset 0. unpackData goes through parseData, which reads the same layout back into
 * status and items and checks each tag on the way. The packet is its own PackBuffer, so packing
 * and unpacking both move the same inherited position.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.ArrayList;

public class ItemListPacket extends PackBuffer implements Packable {
	public static final int CONFIG_FLAGS = 0x4010001;
	
	private int getPackedLength() {
		// 9 covers the fixed header that writeBody emits, five tag and status bytes plus the
		// count, and each record adds its computeLength. The total is rounded up, so an empty list
		// gives 9, padded to 16.
		int	nMaxLen = 9;
		
		if(items != null) {
			for(int i = 0; i < items.size(); ++i) {
				ItemRecord _v = items.get(i);
				
				nMaxLen += _v.computeLength();
			}
		}
		
		// pad to a multiple of 8 bytes
		if((nMaxLen % 8) != 0) nMaxLen += (8 - (nMaxLen % 8));
		
		return nMaxLen;
	}
	
	private void writeBody() {
		// Writing restarts at offset 0 so the header lands at the start of the new array; bytes
		// after the last record stay zero as padding.
		setPosition(0);
		
		// Field count 2, then tag 2 for the status byte.
		writeByte((byte)2);
		writeByte((byte)2);
		writeByte(status);
		
		writeByte((byte)80);
		writeByte((byte)9);
		
		// A null list is written as count 0, so it unpacks as an empty list, not as null.
		if(items == null) {
			writeInt(0);
		}
		else {
			writeInt(items.size());
			
			for(int i = 0; i < items.size(); ++i) {
				ItemRecord _v = items.get(i);
				_v.writeTo(this);
			}
		}
	}
	
	@Override
	public byte[] packData() {
		byte[] __data = new byte[ItemListPacket.this.getPackedLength()];
		
		ItemListPacket.this.setOutputBuffer(__data);
		
		ItemListPacket.this.writeBody();
		
		return __data;
	}
	
	private int parseData(byte[] data) {
		// Result codes are 0 on success, 3 for a short field count or an oversized list, 5 for a
		// wrong tag, and 7 for any other exception. Codes from PackExceptions thrown by
		// ItemRecord.readFrom come back as their getErrcode.
		int __nReturnValue = 7;
		
		try {
			setInputBuffer(data);
			
			if(readByte() < 2) __nReturnValue = 3;
			else {
				if(readFieldType().baseType != 2) __nReturnValue = 5;
				else {
					status = readByte();
					
					if(readFieldType().baseType != 80) __nReturnValue = 5;
					else {
						int _len0 = readInt();
						
						// The count is capped before it sizes the ArrayList. A negative count
						// makes the ArrayList constructor throw IllegalArgumentException, which
						// ends as code 7.
						if (_len0 > 10*1024*1024) {
							throw new PackException(__nReturnValue = 3, "PACK_LENGTH_ERROR");
						}
						
						// If a record fails midway, status and items keep what was parsed so far,
						// because both are assigned as parsing goes.
						items = new ArrayList<ItemRecord>(_len0);
						
						for(int i = 0; i < _len0; ++i) {
							ItemRecord _v = new ItemRecord();

							_v.readFrom(this);

							items.add(_v);
						}
						
						__nReturnValue = 0;
					}
				}
			}
		}
		catch (PackException je) {
			DiagnosticLog.errorWithThrowable("WxException", je.getMessage(), je);
			
			__nReturnValue = je.getErrcode();
		}
		catch (Exception je) {	
			DiagnosticLog.errorWithThrowable("WxException", je.getMessage(), je);
			
			__nReturnValue = 7;
		}
		
		return __nReturnValue;
	}
	
	@Override
	public int unpackData(byte[] data) {
		return parseData(data);
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public ArrayList<ItemRecord> getItems() {
		return items;
	}

	public void setItems(ArrayList<ItemRecord> items) {
		this.items = items;
	}

	private byte status;
	private ArrayList<ItemRecord> items;
}
