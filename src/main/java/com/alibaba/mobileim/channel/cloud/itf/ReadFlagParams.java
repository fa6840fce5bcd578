package com.alibaba.mobileim.channel.cloud.itf;

import org.json.JSONArray;

/** Read flags of messages sent to receiverId (msgs: the message ids). */
public class ReadFlagParams extends BaseRequestParams {

	public void setReceiverId(String receiverId) {
		put("receiverId", receiverId);
	}

	public void setMsgs(JSONArray msgs) {
		put("msgs", msgs);
	}
}
