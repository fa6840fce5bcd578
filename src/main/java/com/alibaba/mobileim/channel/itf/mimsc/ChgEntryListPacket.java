/*
 * Carries a status int, a list of ChgEntry records and an int timestamp. packData allocates
 * computeSize bytes, which include each entry's getSize. writeBody then writes the header fields
 * and has each entry write itself into this same buffer. parseBody reads the three attributes in
 * order and creates one ChgEntry per counted record, which reads from this buffer, so the list and
 * its entries share one read position.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

import java.util.ArrayList;
import java.util.List;

public class ChgEntryListPacket extends PackBuffer implements Packable {
    static public final int COMMAND_ID = android.R.attr.sharedUserId;
    
    private int status;
    private List<ChgEntry> entries;
    private int timestamp;

    @Override
    public byte[] packData() {
        byte[] data = null;
        int packetSize = computeSize();
        data = new byte[packetSize];
        initPack(data);
        writeBody();
        return data;
    }
    
    private void writeBody() {
        // p:status
        writeHead(0);
        writeByte((byte) 3);
        writeByte((byte) 6);
        writeInt(status);
        
        // p:entries
        writeByte((byte) 80);
        // The list goes out as tag 80, element tag 9 and an int count, and the reader checks only
        // baseType 80 before reading the count. A null list is written as count 0, so it parses
        // back as an empty list rather than null.
        writeByte((byte) 9);
        if (entries == null) {
        	writeInt(0);
        } else {
            writeInt(entries.size());
            for (int i = 0; i < entries.size(); i++) {
            	entries.get(i).write(this);
            }
        }
        
        // p:timestamp
        writeByte((byte) 6);
        writeInt(timestamp);
    }
    
    private int parseBody(byte[] data) {
        try {
            initUnpack(data);
            
            if (readByte() < 3) {
                return 3;
            }
            
            // p:status
            {
                if (readFieldType().baseType != 6) {
                	return 5;
                }
                status = readInt();
            }
            
            // p:entries
            {
                if (readFieldType().baseType != 80) {
                	return 5;
                }
                int blobCount = readInt();
                // A count above 10485760 throws PackException 3, which the catch below returns as
                // 3. A negative count makes the ArrayList constructor throw
                // IllegalArgumentException, which is returned as 7.
                if (blobCount > 10485760) {
                	throw new PackException(3, "PACK_LENGTH_ERROR");
                }
                entries = new ArrayList<ChgEntry>(blobCount);
                for (int i = 0; i < blobCount; i++) {
                    ChgEntry tmpobj = new ChgEntry();
                    // A short attribute count or a tag mismatch inside an entry propagates as
                    // PackException and ends the whole parse with that entry's code.
                    tmpobj.read(this);
                    entries.add(tmpobj);
                }
            }
            
            // p:timestamp
            {
                if (readFieldType().baseType != 6) {
                	return 5;
                }
                timestamp = readInt();
            }
            
        } catch (PackException e) {
            e.printStackTrace();
            return e.getErrcode();
        } catch (Exception e) {
            e.printStackTrace();
            return 7;
        }
        return 0;
    }
    
    public int computeSize() {
    	// 17 fixed bytes: the count byte, four tags (the element tag included) and three ints.
    	// Example: two entries add 30 to make 47, which has remainder 7 and is padded to 48.
    	int result = 17;
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
				result += entries.get(i).getSize();
			}
		}
		int remain = result % 8;
		if (remain != 0) {
			result += 8 - remain;
		}
		return result;
    }
    
    @Override
    public int unpackData(byte[] data) {
        return parseBody(data);
    }
    
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public List<ChgEntry> getEntries() {
		return entries;
	}
	
	public void setEntries(List<ChgEntry> entries) {
		this.entries = entries;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

}
