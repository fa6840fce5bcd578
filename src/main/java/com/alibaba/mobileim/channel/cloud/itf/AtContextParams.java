package com.alibaba.mobileim.channel.cloud.itf;

/**
 * The messages around an @-message of a tribe (cloud command 4113): those of actor up to toTime,
 * or around msgId (flag: direction).
 */
public class AtContextParams extends BaseRequestParams {

	public void setActor(String actor) {
		put("actor", actor);
	}

	public void setToTime(long toTime) {
		put("toTime", toTime);
	}

	public void setMsgId(long msgId) {
		put("msgId", msgId);
	}

	public void setFlag(int flag) {
		put("flag", flag);
	}
}
