package com.alibaba.mobileim.channel.cloud.itf;

/**
 * Query of the account's roaming state (cloud command 8194, "imcloud/auth/chat/getQStat"); the
 * reply's result carries "stat" ("1" on, "0" off) and "btime" (start of the kept history, s).
 */
public class GetQStatParams extends BaseRequestParams {

	public void setUserId(String userId) {
		setUid(userId);
	}

	public void generateSign(String token, long timestamp, String nonce) {
		setTokenSign(token, timestamp, nonce);
	}

	public void setAuthParams(String token, long timestamp, String nonce) {
		setTokenSign(token, timestamp, nonce);
	}

	public String toRequestParams() {
		return getSocketParams();
	}

	public String getRequestParams() {
		return getSocketParams();
	}
}
