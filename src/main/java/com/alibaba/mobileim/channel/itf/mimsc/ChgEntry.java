/*
 * Writes and reads one nested record of two attributes, an int count and a long timestamp, inside
 * a list packet's buffer. read reports problems by throwing PackException, which the enclosing
 * parser turns into its return code.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;

public class ChgEntry {
	private int count;
	private long timestamp;
    
    public void write(PackBuffer buffer) {
        buffer.writeByte((byte) 2);
        
        buffer.writeByte((byte) 6);
        buffer.writeInt(count);
        
        buffer.writeByte((byte) 7);
        buffer.writeLong(timestamp);
    }
    
    public void read(PackBuffer buffer) throws PackException {
        // Fewer than two attributes throws code 3, and a tag mismatch below throws code 5.
        int attrCount = buffer.readByte();
        if (attrCount < 2) {
        	throw new PackException(3, "PACK_LENGTH_ERROR");
        }
        
        if (buffer.readFieldType().baseType != 6) {
        	throw new PackException(5, "PACK_TYPEMATCH_ERROR");
        }
        count = buffer.readInt();
        
        if (buffer.readFieldType().baseType != 7) {
        	throw new PackException(5, "PACK_TYPEMATCH_ERROR");
        }
        timestamp = buffer.readLong();
        
        // skip attributes added by newer protocol versions
        for (int i = 2; i < attrCount; i++) {
            buffer.skipField();
        }
    }
    
    public int getSize() {
        // 15 is 1 count byte, 2 tag bytes, 4 for the int and 8 for the long. It must track write,
        // because the list packet sizes its buffer from this value before writing.
        return 15;
    }

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
