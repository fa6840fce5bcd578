package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackBuffer;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.Packable;

/**
 * Body of a failed auth-code check (carried in MiscRspGetRequest): the URL of a new auth-code
 * image. Fields: string.
 */
public class AuthCodeRsp extends PackBuffer implements Packable {

	private String authUrl;

	@Override
	public byte[] packData() {
		// count 1, string field 5 plus its bytes
		byte[] data = new byte[padded(6 + stringSize(authUrl))];
		initPack(data);
		writeHead(0);
		writeByte((byte) 1);
		writeByte((byte) 64);
		writeString(authUrl);
		return data;
	}

	@Override
	public int unpackData(byte[] data) {
		try {
			initUnpack(data);
			byte count = readByte();
			if (count < 1) {
				return 3;
			}
			if (readFieldType().baseType != 64) {
				return 5;
			}
			authUrl = readString();
			for (int i = 1; i < count; i++) {
				skipField();
			}
		} catch (PackException e) {
			return e.getErrcode();
		} catch (Exception e) {
			return 7;
		}
		return 0;
	}

	public String getAuthUrl() {
		return authUrl;
	}

	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}
}
