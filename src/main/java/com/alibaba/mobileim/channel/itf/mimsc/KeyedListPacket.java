/*
 * Encodes and decodes a message made of an int mode and a list of ChatMessage records, using the
 * same scheme as ItemListPacket. packData sizes the array with getPackedLength, hands it to the
 * inherited writer and fills it through writeBody. unpackData delegates to parseData, which reads
 * the mode and then each record through ChatMessage.unpack. The packet is its own PackBuffer, so
 * both directions move the same inherited position.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.ArrayList;

public class KeyedListPacket extends PackBuffer implements Packable {
	public static final int KEY_ATTR = android.R.attr.apiKey;
	
	private int getPackedLength() {
		// 12 is the fixed header that writeBody emits, four tag bytes plus the mode and the count.
		// Each record adds packedSize(), and the sum is rounded up to a multiple of 8, so with no
		// records 12 becomes 16.
		int	nMaxLen = 12;
		
		if(records != null) {
			for(int i = 0; i < records.size(); ++i) {
				ChatMessage _v = records.get(i);
				
				nMaxLen += _v.packedSize();
			}
		}
		
		// pad to a multiple of 8 bytes
		if((nMaxLen % 8) != 0) nMaxLen += (8 - (nMaxLen % 8));
		
		return nMaxLen;
	}
	
	private void writeBody() {
		setPosition(0);
		
		writeByte((byte)2);
		// Tag 6 marks the mode field, and parseData insists on the same tag when reading it back.
		writeByte((byte)6);
		writeInt(mode);
		
		writeByte((byte)80);
		writeByte((byte)9);
		
		// A null list is packed as count 0, so the receiver gets an empty list.
		if(records == null) {
			writeInt(0);
		}
		else {
			writeInt(records.size());
			
			for(int i = 0; i < records.size(); ++i) {
				ChatMessage _v = records.get(i);
				_v.pack(this);
			}
		}
	}
	
	@Override
	public byte[] packData() {
		byte[] __data = new byte[KeyedListPacket.this.getPackedLength()];
		
		KeyedListPacket.this.setOutputBuffer(__data);
		
		KeyedListPacket.this.writeBody();
		
		return __data;
	}
	
	private int parseData(byte[] data) {
		// Returns 0 on success, 3 for a short field count or an oversized list, 5 when a tag
		// differs, the code of any PackException thrown by ChatMessage.unpack, and 7 for other
		// exceptions.
		int __nReturnValue = 7;
		
		try {
			setInputBuffer(data);
			
			if(readByte() < 2) __nReturnValue = 3;
			else {
				if(readFieldType().baseType != 6) __nReturnValue = 5;
				else {
					mode = (int)readInt();
					
					if(readFieldType().baseType != 80) __nReturnValue = 5;
					else {
						int _len0 = readInt();
						
						// The cap of 10,485,760 guards the ArrayList allocation. A negative count
						// instead makes the constructor throw IllegalArgumentException, which
						// returns 7.
						if (_len0 > 10*1024*1024) {
							throw new PackException(__nReturnValue = 3, "PACK_LENGTH_ERROR");
						}
						
						// On a failure midway through the list, mode and records keep whatever was
						// parsed, because both are assigned before the loop finishes.
						records = new ArrayList<ChatMessage>(_len0);
						
						for(int i = 0; i < _len0; ++i) {
							ChatMessage _v = new ChatMessage();

							_v.unpack(this);

							records.add(_v);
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

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public ArrayList<ChatMessage> getRecords() {
		return records;
	}

	public void setRecords(ArrayList<ChatMessage> records) {
		this.records = records;
	}

	private int mode;
	private ArrayList<ChatMessage> records;
}
