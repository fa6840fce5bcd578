package com.alibaba.mobileim.channel.cloud.itf;

/** The @-messages of the account in a tribe (cloud command 4112). */
public class AtMessagesRequest extends BaseRequestParams {

	public void setTribeAccount(String tribeAccount) {
		put("tribeAccount", tribeAccount);
	}

	public void setSessionId(String sessionId) {
		put("sessionId", sessionId);
	}
}
