/*
 * Serializes an account, a token, a platform byte, a sub-flag and a timestamp into a fixed
 * 144-byte buffer and parses the same layout back. packData sizes the array with getPacketSize and
 * hands it to initPack, then writeBody fills it. unpackData delegates to parseBody, which returns
 * 0 on success or an error code. account and token hold the form WxStringUtil.encode produced, so
 * that encoded text is what goes on the wire, and the getters decode it.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;
import com.alibaba.wxlib.util.WxStringUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

public class AccountInfoPacket extends PackBuffer implements Packable {
    static public final int COMMAND_ID = android.R.attr.listViewStyle;
    
    private String account;
    private String token;
    private byte platform;
    /**
     * subFlag keeps -1 and timestamp keeps 0 on a fresh object when an inbound packet stops before
     * them, since parseBody assigns only the fields it actually reads.
     */
    private byte subFlag = -1;
    private long timestamp = 0;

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
        // p:account
        writeHead(0);
        // Attribute count: parseBody needs at least 3, and reads the fourth and fifth fields only
        // when this count reaches 4 and 5.
        writeByte((byte) 5);
        // Each field is preceded by a tag byte that parseBody compares with
        // readFieldType().baseType, so the writer's tags and the reader's checks must change
        // together.
        writeByte((byte) 64);
        writeFixedString(account, 64, 0);
        
        // p:token
        writeByte((byte) 64);
        writeFixedString(token, 64, 0);
        
        // p:platform
        writeByte((byte) 2);
        writeByte(platform);
        
        // p:subFlag
        writeByte((byte) 2);
        writeByte(subFlag);
        
        // p:timestamp
        writeByte((byte) 8);
        writeLong(timestamp);
    }
    
    private int parseBody(byte[] data) {
        byte attrCount;
        try {
            initUnpack(data);
            
            attrCount = readByte();
            // account, token and platform are mandatory, so fewer than three attributes returns 3,
            // the code ChgEntry names PACK_LENGTH_ERROR.
            if (attrCount < 3) {
                return 3;
            }
            
            // p:account
            {
                // A tag mismatch returns 5 and leaves the later fields as they were.
                if (readFieldType().baseType != 64) {
                	return 5;
                }
                account = readFixedString(64, 0);
            }
            
            // p:token
            {
                if (readFieldType().baseType != 64) {
                	return 5;
                }
                token = readFixedString(64, 0);
            }
            
            // p:platform
            {
                if (readFieldType().baseType != 2) {
                	return 5;
                }
                platform = readByte();
            }
            
        } catch (PackException e) {
        	DiagnosticLog.errorWithThrowable("WxSdk", e.getMessage(), e);
            return e.getErrcode();
        } catch (Exception e) {
        	DiagnosticLog.errorWithThrowable("WxSdk", e.getMessage(), e);
            return 7;
        }
        // These are the optional trailing fields. A PackException while reading them is not logged
        // and returns 0, so a packet that ends early still counts as parsed with the defaults in
        // place. Example: attrCount 4 reads subFlag, then returns 0 at the next check, and
        // timestamp stays 0.
        try {
            if (attrCount < 4) {
                return 0;
            }
            
            // p:subFlag
            {
                if (readFieldType().baseType != 2) {
                	return 5;
                }
                subFlag = readByte();
            }
            
        } catch (PackException e) {
            return 0;
        } catch (Exception e) {
        	DiagnosticLog.errorWithThrowable("WxSdk", e.getMessage(), e);
            return 7;
        }
        try {
            if (attrCount < 5) {
                return 0;
            }
            
            // p:timestamp
            {
                if (readFieldType().baseType != 8) {
                	return 5;
                }
                timestamp = readLong();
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
        // 144 is the number of bytes writeBody emits: 1 count byte, 5 tag bytes, two 64-byte fixed
        // strings, two single bytes and an 8-byte long, which is already a multiple of 8.
        return 144;
    }
    
	public String getAccount() {
		// The field holds the encoded form, so this getter decodes it and setAccount encodes. The
		// token pair works the same way.
		return WxStringUtil.decode(account);
	}

	public void setAccount(String value) {
		this.account = WxStringUtil.encode(value);
	}

	public String getToken() {
		return WxStringUtil.decode(token);
	}

	public void setToken(String value) {
		this.token = WxStringUtil.encode(value);
	}

	public byte getPlatform() {
		return platform;
	}

	public void setPlatform(byte platform) {
		this.platform = platform;
	}

	public byte getSubFlag() {
		return subFlag;
	}

	public void setSubFlag(byte subFlag) {
		this.subFlag = subFlag;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
