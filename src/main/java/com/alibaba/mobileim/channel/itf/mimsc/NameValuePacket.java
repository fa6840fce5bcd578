/*
 * Packs an int code and a variable-length name string and parses them back. packData sizes its
 * array from computeSize, which depends on stringSize(name), so the array length follows the
 * current name.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

public class NameValuePacket extends PackBuffer implements Packable {
    static public final int COMMAND_ID = android.R.attr.transitionName;
    
    private int code;
    private String name;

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
        // Two attributes are written, and parseBody needs at least two and ignores any beyond
        // them.
        writeByte((byte) 2);
        writeByte((byte) 6);
        writeInt(code);
        
        // p:name
        writeByte((byte) 64);
        // The name is written as given, with no WxStringUtil conversion.
        writeString(name);
    }
    
    private int parseBody(byte[] data) {
        try {
            initUnpack(data);
            
            if (readByte() < 2) {
                return 3;
            }
            
            // p:code
            {
                if (readFieldType().baseType != 6) {
                	return 5;
                }
                code = readInt();
            }
            
            // p:name
            {
                if (readFieldType().baseType != 64) {
                	return 5;
                }
                name = readString();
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
        // 11 is the fixed part, added to stringSize(name), and the sum is rounded up to a multiple
        // of 8. A total of 17 has remainder 1 and becomes 24, while 16 stays 16.
        int byteArraySize = 11 + stringSize(name);
        int remain = byteArraySize % 8;
        byteArraySize = remain != 0 ? byteArraySize + (8 - remain) : byteArraySize;
        return byteArraySize;
    }
    
    @Override
    public int unpackData(byte[] data) {
        return parseBody(data);
    }
    
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
