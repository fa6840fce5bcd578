package com.alibaba.mobileim.conversation;

/**
 * Told when the server wants a check code before it accepts a sent message.
 */
public interface AuthCheckListener {

	void onNeedAuthCheck(long msgId, String sessionId, String authkey);
}
