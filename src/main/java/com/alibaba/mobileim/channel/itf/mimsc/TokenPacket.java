/*
 * Packs an app id, a version and a token string and parses them back, through serialize and
 * deserialize rather than Packable's methods. serialize sizes the array with computeSize, which
 * depends on the token, before initPack and writeBody run. deserialize returns 0 or an error code
 * from parseBody. The token is stored and written as given, with no WxStringUtil conversion.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

public class TokenPacket extends PackBuffer {
    static public final int COMMAND_ID = 16778240;
    
    private int appId;
    private int version;
    private String token;

    public byte[] serialize() {
        byte[] data = null;
        int packetSize = computeSize();
        data = new byte[packetSize];
        initPack(data);
        writeBody();
        return data;
    }
    
    private void writeBody() {
        // p:appId
        writeHead(0);
        // Three attributes are written, and parseBody returns 3 below that count and 5 on a tag
        // mismatch.
        writeByte((byte) 3);
        writeByte((byte) 6);
        writeInt(appId);
        
        // p:version
        writeByte((byte) 6);
        writeInt(version);
        
        // p:token
        writeByte((byte) 64);
        writeString(token);
    }
    
    private int parseBody(byte[] data) {
        try {
            initUnpack(data);
            
            if (readByte() < 3) {
                return 3;
            }
            
            // p:appId
            {
                if (readFieldType().baseType != 6) {
                	return 5;
                }
                appId = readInt();
            }
            
            // p:version
            {
                if (readFieldType().baseType != 6) {
                	return 5;
                }
                version = readInt();
            }
            
            // p:token
            {
                if (readFieldType().baseType != 64) {
                	return 5;
                }
                token = readString();
            }
        } catch (PackException e) {
        	// A PackException returns its own code and any other exception returns 7. Both are
        	// logged.
        	DiagnosticLog.errorWithThrowable("WxSdk", e.getMessage(), e);
            return e.getErrcode();
        } catch (Exception e) {
        	DiagnosticLog.errorWithThrowable("WxSdk", e.getMessage(), e);
            return 7;
        }
        return 0;
    }
    
    public int computeSize() {
        // 16 is the fixed part added to stringSize(token) before rounding up to a multiple of 8.
        // If stringSize is 10, the sum 26 has remainder 2 and becomes 32.
        int byteArraySize = 16 + stringSize(token);
        int remain = byteArraySize % 8;
        byteArraySize = remain != 0 ? byteArraySize + (8 - remain) : byteArraySize;
        return byteArraySize;
    }
    
    public int deserialize(byte[] data) {
        return parseBody(data);
    }
    
	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
