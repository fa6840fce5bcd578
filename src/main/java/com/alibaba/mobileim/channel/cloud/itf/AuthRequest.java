package com.alibaba.mobileim.channel.cloud.itf;

/**
 * Check of the roaming password (cloud command 8195, "imcloud/auth/chat/authQPwd"). The password
 * goes as the hex MD5 of password + timestamp + uid under "password"; the reply's result carries
 * the roaming token ("token").
 */
public class AuthRequest extends BaseRequestParams {

	public void setPassword(long timestamp, String uid, String password) {
		put("password", signature(password, timestamp, uid));
	}
}
