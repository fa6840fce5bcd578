package com.alibaba.mobileim.channel.cloud.itf;

/**
 * A page of one P2P conversation's history (cloud command 4098, "imcloud/chat/log/binaryex"):
 * messages of targetId between startTime (the earlier bound, s) and endTime, newest first, at
 * most count, continuing after nextKey.
 */
public class BinaryP2pMessagesParams extends BaseRequestParams {

	public void setTargetId(String targetId) {
		put("targetId", targetId);
	}

	public void setFormat(String format) {
		put("format", format);
	}

	public void setNextKey(String nextKey) {
		put("nextKey", nextKey);
	}

	public void clearNextKey() {
		remove("nextKey");
	}

	public void setFastFlag(int fastFlag) {
		put("fastFlag", fastFlag);
	}
}
