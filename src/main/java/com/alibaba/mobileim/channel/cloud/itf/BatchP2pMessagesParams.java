package com.alibaba.mobileim.channel.cloud.itf;

import org.json.JSONObject;

import java.util.Map;

/**
 * The newest messages of several P2P conversations at once (cloud command 4106,
 * "imcloud/chat/log/batchex"): timestamps maps each peer's cloud id to the time (s) from which on
 * its messages are wanted.
 */
public class BatchP2pMessagesParams extends BaseRequestParams {

	public void setLimit(int limit) {
		put("limit", limit);
	}

	public void setTimestamps(Map<String, Long> timestamps) {
		put("timestamps", new JSONObject(timestamps));
	}
}
