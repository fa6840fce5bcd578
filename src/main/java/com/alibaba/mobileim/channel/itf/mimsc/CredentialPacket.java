/*
 * Encodes and decodes a credential record of three strings (account, password, session) and two
 * byte settings, using the packet itself as the PackBuffer. packData sizes an array with
 * packedSize, attaches it as the write buffer and lets writeBody fill it from position 0.
 * unpackData attaches the input as the read buffer, and parseBody walks the fields in the same
 * order. Parsing reports a numeric code instead of throwing.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

public class CredentialPacket extends PackBuffer implements Packable {
	
	public static final int TYPE_CODE = 0x12000601;
	
	private String account;
	
	private String password;
	
	private String session;
	
	private byte mode;
    
	private byte level;
    
	/**
	 * When the input omits mode and level, these defaults (1 and 2) survive unpacking.
	 */
	public CredentialPacket()
	{
		mode = 1;
		level = 2;
	}
	
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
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

	public int packedSize() {
		// 20 is the count byte, five tag bytes, the two setting bytes and 12 bytes not covered by
		// the three stringSize terms. The total is rounded up to a multiple of 8; for example, 45
		// becomes 48.
		int size = 20;
		size += PackBuffer.stringSize(account);
		size += PackBuffer.stringSize(password);
		size += PackBuffer.stringSize(session);
		int mo = size%8;
		if(mo != 0)
		{
			size += 8 - mo;
		}
		return size;
	}
	
	private void writeBody()
	{
		setPosition(0);
		writeByte((byte) 5);
		writeByte((byte) 64);
		writeString(account);
		writeByte((byte) 64);
		writeString(password);
		writeByte((byte) 64);
		writeString(session);
		writeByte((byte) 2);
		writeByte(mode);
		writeByte((byte) 2);
		writeByte(level);
	}

	@Override
	public byte[] packData()
	{
		byte[] header = new byte[packedSize()];
		this.setWriteBuffer(header);
		writeBody();
		return header;
	}
	
	private int parseBody(byte[] data) 
	{
		try
		{
			setReadBuffer(data);
			byte count = readByte();
			// Code 3 means fewer than the three string fields are present; code 5 means a tag
			// mismatch.
			if(count < 3) return 3;
			if(readHeader().type != 64) return 5;
			account = readString();
			if(readHeader().type != 64) return 5;
			password = readString();
			if(readHeader().type != 64) return 5;
			session = readString();
			// Mode and level are optional: a count of 3 or 4 returns success and leaves the
			// missing settings at their current values.
			if(count < 4) return 0;
			try
			{
				if(readHeader().type != 2) return 5;
				mode = readByte();
				if(count < 5) return 0;
				if(readHeader().type != 2)  return 5;
				level = readByte();
			} 
			catch(PackException e)
			{
				// Optional fields are ignored when they cannot be read
			}
		}
		catch(PackException e)
		{
			// A PackException carries its own error code, and any other exception maps to 7.
			e.printStackTrace();
			return e.getErrcode();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		    return 7;
		}
		return 0;
	}
	
	@Override
	public int unpackData(byte[] data) {
		return parseBody(data);
	}

}
