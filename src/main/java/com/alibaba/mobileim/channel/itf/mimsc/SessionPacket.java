/*
 * Packs a token, a mode byte, a level byte and an expire time into an 80-byte buffer and parses
 * them back. token and mode are required on input. level and expireTime are optional trailing
 * attributes, read only when the attribute count reaches 3 and 4. token holds its
 * WxStringUtil-encoded form, and the accessors convert in and out.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;
import com.alibaba.wxlib.util.WxStringUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

public class SessionPacket extends PackBuffer implements Packable {
    static public final int COMMAND_ID = android.R.attr.spinnerStyle;
    
    private String token;
    private byte mode;
    /**
     * level keeps -1 and expireTime keeps 0 on a fresh object when an inbound packet stops before
     * them.
     */
    private byte level = -1;
    private long expireTime = 0;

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
        // p:token
        writeHead(0);
        // Four attributes are written, but parseBody needs only two.
        writeByte((byte) 4);
        writeByte((byte) 64);
        writeFixedString(token, 64, 0);
        
        // p:mode
        writeByte((byte) 2);
        writeByte(mode);
        
        // p:level
        writeByte((byte) 2);
        writeByte(level);
        
        // p:expireTime
        writeByte((byte) 8);
        writeLong(expireTime);
    }
    
    private int parseBody(byte[] data) {
        byte attrCount;
        try {
            initUnpack(data);
            
            attrCount = readByte();
            // Fewer than two attributes returns 3, and a tag mismatch on token or mode returns 5.
            if (attrCount < 2) {
                return 3;
            }
            
            // p:token
            {
                if (readFieldType().baseType != 64) {
                	return 5;
                }
                token = readFixedString(64, 0);
            }
            
            // p:mode
            {
                if (readFieldType().baseType != 2) {
                	return 5;
                }
                mode = readByte();
            }
            
        } catch (PackException e) {
        	DiagnosticLog.errorWithThrowable("WxSdk", e.getMessage(), e);
            return e.getErrcode();
        } catch (Exception e) {
        	DiagnosticLog.errorWithThrowable("WxSdk", e.getMessage(), e);
            return 7;
        }
        // From here on, a PackException returns 0 without logging, so a truncated tail counts as
        // success with the defaults kept, though a tag mismatch still returns 5. Example:
        // attrCount 3 reads level, then returns 0 at the next check, and expireTime is left
        // unchanged.
        try {
            if (attrCount < 3) {
                return 0;
            }
            
            // p:level
            {
                if (readFieldType().baseType != 2) {
                	return 5;
                }
                level = readByte();
            }
            
        } catch (PackException e) {
            return 0;
        } catch (Exception e) {
        	DiagnosticLog.errorWithThrowable("WxSdk", e.getMessage(), e);
            return 7;
        }
        try {
            if (attrCount < 4) {
                return 0;
            }
            
            // p:expireTime
            {
                if (readFieldType().baseType != 8) {
                	return 5;
                }
                expireTime = readLong();
            }
            
        } catch (PackException e) {
            return 0;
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
        // writeBody writes 79 bytes (the count byte, four tags, a 64-byte fixed token, two single
        // bytes and one long), rounded up to 80.
        return 80;
    }
    
	public String getToken() {
		return WxStringUtil.decode(token);
	}

	public void setToken(String value) {
		this.token = WxStringUtil.encode(value);
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getLevel() {
		return level;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

}
