package com.alibaba.mobileim.conversation;

/**
 * Set by the app on the conversation store to decide whether a message to an intercepted contact
 * may be sent.
 */
public interface ContactProvider {

	/**
	 * Returns false to drop the message silently.
	 */
	boolean canSend(Conversation conversation, YWMessage message);
}
