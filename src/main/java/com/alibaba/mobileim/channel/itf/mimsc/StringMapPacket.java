/*
 * Packs a code byte and a string-to-string map and parses them back. packData sizes the array with
 * computeSize, which walks the map, and then writeBody walks it again. Entries are therefore
 * written in HashMap iteration order, which the receiver must not depend on.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.HashMap;
import java.util.Map;

public class StringMapPacket extends PackBuffer implements Packable {
    static public final int COMMAND_ID = android.R.id.autofill;
    
    private byte code;
    private HashMap<String, String> entries;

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
        // p:code
        writeHead(0);
        writeByte((byte) 2);
        writeByte((byte) 2);
        writeByte(code);
        
        // p:entries
        {
            // The map is written as its tag, a key tag and a value tag, then a one-byte entry
            // count and each key and value string. parseBody compares only baseType 10 before
            // reading the count.
            writeByte((byte) 10);
            writeByte((byte) 64);
            writeByte((byte) 64);
            if (entries == null) {
                writeByte((byte) 0);
            } else {
                writeByte((byte)entries.size());
                for (Map.Entry<String, String> entry : entries.entrySet()) {
                    writeString(entry.getKey());
                    writeString(entry.getValue());
                }
            }
        }
    }
    
    private int parseBody(byte[] data) {
        try {
            initUnpack(data);
            
            if (readByte() < 2) {
                return 3;
            }
            
            // p:code
            {
                if (readFieldType().baseType != 2) {
                	return 5;
                }
                code = readByte();
            }
            
            // p:entries
            {
                if (readFieldType().baseType != 10) {
                	return 5;
                }
                // The count is read unsigned, so it ranges from 0 to 255 entries. A repeated key
                // keeps the last value read.
                short dataLen2 = toUnsigned(readByte());
                entries = new HashMap<String, String>(dataLen2);
                for (int i = 0; i < dataLen2; i++) {
                    String nameInMap = readString();
                    String valueInMap = readString();
                    entries.put(nameInMap, valueInMap);
                }
            }
        } catch (PackException e) {
        	DiagnosticLog.errorWithThrowable("WxSdk", e.getMessage(), e);
            return e.getErrcode();
        } catch (Exception e) {
        	DiagnosticLog.errorWithThrowable("WxSdk", e.getMessage(), e);
            return 7;
        }
        return 0;
    }
    
    public int computeSize() {
        // 7 covers the count byte, the code tag and its byte, the three map tags and the entry
        // count byte. Each entry adds 8 on top of stringSize of its key and its value. Example:
        // one entry with sizes 3 and 5 gives 7 + 8 + 8 = 23, which is padded to 24.
        int byteArraySize = 7;
        if (entries != null) {
            byteArraySize += entries.size() * 8;
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                byteArraySize += 
                    stringSize(entry.getKey()) +
                    stringSize(entry.getValue()); 
            }
        }
        int remain = byteArraySize % 8;
        byteArraySize = remain != 0 ? byteArraySize + (8 - remain) : byteArraySize;
        return byteArraySize;
    }
    
    @Override
    public int unpackData(byte[] data) {
        return parseBody(data);
    }
    
	public byte getCode() {
		return code;
	}

	public void setCode(byte code) {
		this.code = code;
	}
	
	public HashMap<String, String> getEntries() {
		return entries;
	}
	
	public void setEntries(HashMap<String, String> entries) {
		this.entries = entries;
	}

}
