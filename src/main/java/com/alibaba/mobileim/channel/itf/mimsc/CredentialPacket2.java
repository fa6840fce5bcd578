/*
 * Packs a username, a password and a mode byte into a fixed 136-byte buffer and parses them back,
 * with all three required. packData sizes the array with getPacketSize, initPack prepares it and
 * writeBody fills it. unpackData runs parseBody, which returns 0 or an error code. username and
 * password hold their WxStringUtil-encoded form, which is what goes on the wire, and the getters
 * decode it.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;
import com.alibaba.wxlib.util.WxStringUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

public class CredentialPacket2 extends PackBuffer implements Packable {
    static public final int COMMAND_ID = 16777332;
    
    private String username;
    private String password;
    private byte mode;

    @Override
    public byte[] packData() {
        byte[] data = null;
        int packetSize = getPacketSize();
        data = new byte[packetSize];
        initPack(data);
        writeBody();
        return data;
    }
    
    private void writeBody() {
        // p:username
        writeHead(0);
        writeByte((byte) 3);
        // A tag byte precedes each field, and parseBody checks the same values against
        // readFieldType().baseType in the same order.
        writeByte((byte) 64);
        writeFixedString(username, 64, 0);
        
        // p:password
        writeByte((byte) 64);
        writeFixedString(password, 64, 0);
        
        // p:mode
        writeByte((byte) 2);
        writeByte(mode);
    }
    
    private int parseBody(byte[] data) {
        try {
            initUnpack(data);
            
            // Fewer than three attributes returns 3, and any attributes past the third are left
            // unread.
            if (readByte() < 3) {
                return 3;
            }
            
            // p:username
            {
                if (readFieldType().baseType != 64) {
                	return 5;
                }
                username = readFixedString(64, 0);
            }
            
            // p:password
            {
                if (readFieldType().baseType != 64) {
                	return 5;
                }
                password = readFixedString(64, 0);
            }
            
            // p:mode
            {
                if (readFieldType().baseType != 2) {
                	return 5;
                }
                mode = readByte();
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
    
    @Override
    public int unpackData(byte[] data) {
        return parseBody(data);
    }
    
    public int getPacketSize() {
        // writeBody writes 133 bytes (the count byte, three tags, two 64-byte fixed strings and
        // the mode byte), rounded up to the next multiple of 8.
        return 136;
    }
    
	public String getUsername() {
		return WxStringUtil.decode(username);
	}

	public void setUsername(String value) {
		this.username = WxStringUtil.encode(value);
	}

	public String getPassword() {
		return WxStringUtil.decode(password);
	}

	public void setPassword(String value) {
		this.password = WxStringUtil.encode(value);
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

}
