package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackException;

/**
 * Body of a failed auth-code check (carried in MiscRspGetRequest): the URL of a new auth-code
 * image. Fields: string.
 */
public class AuthCodeRsp extends ReplyPacket {

	private String authUrl;

	public AuthCodeRsp() {
		super(1);
	}

	@Override
	protected int fieldsSize() {
		return 5 + stringSize(authUrl);
	}

	@Override
	protected void writeFields() {
		writeStringField(authUrl);
	}

	@Override
	protected void readFields() throws PackException {
		authUrl = readStringField();
	}

	public String getAuthUrl() {
		return authUrl;
	}

	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}
}
