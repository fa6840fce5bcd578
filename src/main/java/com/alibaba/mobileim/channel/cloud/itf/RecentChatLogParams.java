package com.alibaba.mobileim.channel.cloud.itf;

/** The last messages with each of some contacts ("imcloud/chat/log/rcntlog"). */
public class RecentChatLogParams extends BaseRequestParams {

	public void setUids(String uids) {
		put("uids", uids);
	}

	public void setMsgTypes(String msgTypes) {
		put("msgTypes", msgTypes);
	}

	public void setOrder(int order) {
		put("order", order);
	}

	public void setMode(String mode) {
		put("mode", mode);
	}
}
