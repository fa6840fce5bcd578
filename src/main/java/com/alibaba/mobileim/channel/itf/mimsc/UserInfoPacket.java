/*
 * Encodes and decodes a five-field user profile record in fixed order: a flag byte, then account,
 * nickname, avatar and signature strings. The packet is its own PackBuffer. packData sizes and
 * pads an array and fills it from position 0, while unpackData reads the same order back and
 * returns 0 or an error code.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

public class UserInfoPacket extends PackBuffer implements Packable {
	
	public static final int TYPE_CODE = 0x12010601;
	
	private byte flag;

	private String account;
	
	private String nickname;
	
	private String avatar;
	
	private String signature;

	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int packedSize() {
		// 23 is the count byte, five tag bytes, the flag byte and 16 bytes not covered by the four
		// stringSize terms. A total of 41 pads to 48.
		int size = 23;
		size += PackBuffer.stringSize(account);
		size += PackBuffer.stringSize(nickname);
		size += PackBuffer.stringSize(avatar);
		size += PackBuffer.stringSize(signature);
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
		writeByte((byte) 2);
		writeByte(flag);
		writeByte((byte) 64);
		writeString(account);
		writeByte((byte) 64);
		writeString(nickname);
		writeByte((byte) 64);
		writeString(avatar);
		writeByte((byte) 64);
		writeString(signature);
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
			// All five fields are required: fewer gives code 3 and a wrong tag gives code 5.
			// Fields read before the failure stay set on the instance.
			if(count < 5) return 3;
			if(readHeader().type != 2) return 5;
			flag = readByte();
			if(readHeader().type != 64) return 5;
			account = readString();
			if(readHeader().type != 64) return 5;
			nickname = readString();
			if(readHeader().type != 64) return 5;
			avatar = readString();
			if(readHeader().type != 64) return 5;
			signature = readString();
		}
		catch(PackException e)
		{
			// A PackException keeps its own code and other exceptions map to 7. Fields after the
			// fifth are not read.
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
